/*
 * Binds employee tasks (ReservationVo) to list rows showing state, expected completion time, order
 * number, wash address and plate number. Each row also has a phone icon that opens the dialer with
 * the task's phone number. The context is kept so the dial intent can be started, and the list is
 * read by reference on each call. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.garredex.watercar.employee.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garredex.util.StringUtils;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.vo.ReservationVo;

import java.util.List;

/**
 * 员工任务列表适配器
 */
public class MyTaskAdapter extends BaseAdapter{

	private Context context;
	private List<ReservationVo> list;
	private final LayoutInflater inflater;

	public MyTaskAdapter(Context context, List<ReservationVo> list) {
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
		// Final so the click listener below can capture this task's record.
		final ReservationVo vo = list.get(position);
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView=inflater.inflate(R.layout.task_item, null);
			viewHolder.call_phone=(ImageView)convertView.findViewById(R.id.call_phone);//电话
			viewHolder.now_state=(TextView)convertView.findViewById(R.id.now_state);//状态
			viewHolder.rest_time=(TextView)convertView.findViewById(R.id.rest_time);//预计完成时间
			viewHolder.order_num=(TextView)convertView.findViewById(R.id.order_num);//订单号
			viewHolder.wash_location=(TextView)convertView.findViewById(R.id.wash_location);//洗车地址
			viewHolder.car_number=(TextView)convertView.findViewById(R.id.car_number);//车牌号
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.now_state.setText(vo.getState());
		String expectedCompletionTime = vo.getExpectedCompletionTime();
		// An empty expected time is replaced with a placeholder label after the fixed prefix.
		viewHolder.rest_time.setText("预计完成时间:"+(StringUtils.isEmpty(expectedCompletionTime)?"暂无数据":expectedCompletionTime));
		viewHolder.order_num.setText(vo.getOrderNo());
		viewHolder.wash_location.setText(vo.getWaterAddress());
		viewHolder.car_number.setText(vo.getCarNumber());
		// The listener is set again on every bind, so a recycled row dials the task it now shows,
		// not an earlier one.
		viewHolder.call_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in; the user must still
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+vo.getPhone()));   
				context.startActivity(intent);  
			}
		});
		return convertView;
	}
	/**
	 * 优化类
	 */
	class ViewHolder{
		ImageView call_phone;//打电话
		TextView now_state;//当前状态
		TextView rest_time;//预计完成时间
		TextView order_num;//订单号
		TextView wash_location;//洗车地址
		TextView car_number;//车牌号
	}
}
