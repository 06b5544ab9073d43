/*
 * Binds order records (ReservationVo) to list rows showing the plate number, labelled order
 * number, reservation time, wash end time and state. The adapter keeps a reference to the caller's
 * list rather than a copy, so it reads that list on every call. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package com.garredex.watercar.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.vo.ReservationVo;

import java.util.List;

/**
 * 用户订单列表适配器
 */
public class MyOrderAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<ReservationVo> list;
	private Context context;

	public MyOrderAdapter(Context context, List<ReservationVo> list) {
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null; the row count comes straight from it.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReservationVo vo = list.get(position);
		ViewHolder viewHolder;
		if(convertView==null){
			// Inflated without a parent; later binds reuse this view and its tagged holder.
			convertView=inflater.inflate(R.layout.order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.car_number=(TextView)convertView.findViewById(R.id.car_number);
			viewHolder.order_num=(TextView)convertView.findViewById(R.id.order_num);
			viewHolder.order_time=(TextView)convertView.findViewById(R.id.order_time);
			viewHolder.complete_time=(TextView)convertView.findViewById(R.id.complete_time);
			viewHolder.now_state=(TextView)convertView.findViewById(R.id.now_state);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		viewHolder.car_number.setText(vo.getCarNumber());
		// The order number is shown after a fixed label prefix.
		viewHolder.order_num.setText("订单号:"+vo.getOrderNo());
		viewHolder.order_time.setText(vo.getReservationTime());
		viewHolder.complete_time.setText(vo.getWaterEnd());
		viewHolder.now_state.setText(vo.getState());
		return convertView;
	}
	/**
	 * 优化类
	 */
	class ViewHolder{
		TextView car_number;//车牌号
		TextView order_num; //订单号
		TextView order_time;//预约时间
		TextView complete_time;//洗车结束时间
		TextView now_state;//当前状态
	}
}
