package com.bravaRa.view.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The row view of a CommonAdapter, kept in the row's tag.
 */
public class ViewHolder {
	private final View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/** The holder of a recycled row, or a new row. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		((ImageView) convertView.findViewById(viewId)).setImageResource(resId);
		return this;
	}
}
