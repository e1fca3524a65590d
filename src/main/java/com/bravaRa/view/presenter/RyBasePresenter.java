package com.bravaRa.view.presenter;

/**
 * Base of the presenters; V is the view they report to.
 */
public abstract class RyBasePresenter<V> {
}
