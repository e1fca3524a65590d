/*
 * Immutable value for one task row: two display strings, a status code and two activity flags, all
 * fixed by the constructor and exposed only through getters.
 */
package com.lanvadex.msdk.api;

/**
 * One row of the red-packet task list shown through RedPacketItemAdapter.
 */
public class RedPacketItem {
    //红包任务金额
    private String benefitTaskMoney;
    //红包任务条件
    private String benefitTaskDetail;
    //状态：1可领取，2已领取，3已过期
    private int itemStatus;
    //活动是否进行中
    private boolean duringBenefitActivity;
    //用户是否参与活动
    private boolean joinBenefitActivity;

    /**
     * No argument is checked, so a null text or a status outside 1 to 3 is kept exactly as given,
     * and the adapter must handle it.
     */
    public RedPacketItem(String benefitTaskMoney, String benefitTaskDetail, int itemStatus,
                         boolean duringBenefitActivity, boolean joinBenefitActivity) {
        this.benefitTaskMoney = benefitTaskMoney;
        this.benefitTaskDetail = benefitTaskDetail;
        this.itemStatus = itemStatus;
        this.duringBenefitActivity = duringBenefitActivity;
        this.joinBenefitActivity = joinBenefitActivity;
    }

    public String getBenefitTaskMoney() {
        return benefitTaskMoney;
    }

    public String getBenefitTaskDetail() {
        return benefitTaskDetail;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    public boolean isDuringBenefitActivity() {
        return duringBenefitActivity;
    }

    public boolean isJoinBenefitActivity() {
        return joinBenefitActivity;
    }
}
