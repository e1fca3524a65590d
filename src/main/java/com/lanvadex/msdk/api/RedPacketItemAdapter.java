/*
 * Fills each list row from a RedPacketItem: money and detail text plus a reward button whose label
 * and background colour follow the item's activity flags and status. Rows are inflated from the
 * layout id given to the constructor and reused through a ViewHolder kept in the view's tag.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

import java.util.List;

public class RedPacketItemAdapter extends ArrayAdapter<RedPacketItem> {
    //资源ID
    private int resourceId;
    //按钮背景颜色，可点击/不可点击
    private int CLICKABLE_COLOR = Color.parseColor("#D69400");//可点击
    private int UNCLICKABLE_COLOR = Color.parseColor("#B4B4B4");//不可点击

    //构造函数，保存子项布局的资源ID
    public RedPacketItemAdapter(@NonNull Context context, int resouceId, @NonNull List<RedPacketItem> objects) {
        super(context, resouceId, objects);
        // Kept for getView, which inflates this layout for each new row.
        resourceId = resouceId;
    }

    //重写getView()方法，在ListView的每个子项被滚动到屏幕内时调用
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        //获取当前position下的RedPacketItem对象
        RedPacketItem redPacketItem = getItem(position);
        View view;
        ViewHolder viewHolder;
        //convertView用于缓存之前加载好的布局，以便在下次加载的时候进行重用
        if (convertView == null) {
            // The three view ids are looked up by name at run time, so the layout must define
            // tv_benefit_task_money, tv_benefit_task_detail and btn_get_reward.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvBenefitTaskMoney = view.findViewById(OutilTool.getIdByName("tv_benefit_task_money", "id", getContext()));
            viewHolder.tvBenefitTaskDetail = view.findViewById(OutilTool.getIdByName("tv_benefit_task_detail", "id", getContext()));
            viewHolder.btnGetReward = view.findViewById(OutilTool.getIdByName("btn_get_reward", "id", getContext()));
            // Every recycled view must carry this tag, since the else branch casts it back without
            // a check.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }
        //设置ViewHolder中TextView的数据和颜色
        viewHolder.tvBenefitTaskMoney.setText(redPacketItem.getBenefitTaskMoney());
        viewHolder.tvBenefitTaskDetail.setText(redPacketItem.getBenefitTaskDetail());
        // Reset on every bind because a reused row may still show the claimed or expired label of
        // another item.
        viewHolder.btnGetReward.setText("领取");

        //从获取的RedPacketItem对象中获取判断事件点击所需的参数
        int itemStatus = redPacketItem.getItemStatus();
        boolean isDuringBenefitActivity = redPacketItem.isDuringBenefitActivity();
        boolean isJoinBenefitActivity = redPacketItem.isJoinBenefitActivity();

        if (isDuringBenefitActivity) {
            //用户参与了活动
            if (isJoinBenefitActivity) {
                // The button gets the clickable colour only when the activity is running, the user
                // has joined and status is 1; status 2 shows claimed, 3 shows expired, and any
                // other value stays grey with the default label.
                switch (itemStatus) {
                    case 2:
                        viewHolder.btnGetReward.setText("已领取");
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                    case 1:
                        viewHolder.btnGetReward.setBackgroundColor(CLICKABLE_COLOR);
                        break;
                    case 3:
                        viewHolder.btnGetReward.setText("已过期");
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                    default:
                        viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
                        break;
                }
            }
            //用户未参与活动
            else {
                viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
            }
        } else {
            //活动尚未开启或已经结束
            viewHolder.btnGetReward.setBackgroundColor(UNCLICKABLE_COLOR);
        }
        return view;
    }

    //定义一个内部类ViewHolder，用于对控件的实例进行缓存
    static class ViewHolder {
        //红包任务金额
        TextView tvBenefitTaskMoney;
        //红包任务条件
        TextView tvBenefitTaskDetail;
        //领取奖励按钮
        TextView btnGetReward;
    }
}
