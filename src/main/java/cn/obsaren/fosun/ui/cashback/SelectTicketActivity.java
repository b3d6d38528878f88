/*
 * Lets the user pick one coupon from a list handed over in the "tickets" extra and returns it to
 * the caller. initData preselects the first coupon, or the one whose couponId matches the "ticket"
 * extra, and wires up the list. setCheckedItem moves the isChecked flag and records the index in
 * selectPosition, and TicketAdapter redraws each row from that flag. The activity and the adapter
 * share the same CouponInfo objects, so flag changes show after notifyDataSetChanged. The confirm
 * button sends tickets.get(selectPosition) back as the "ticket" extra with RESULT_OK and closes
 * the screen.
 */
package cn.obsaren.fosun.ui.cashback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.fosun.entity.CouponInfo;
import cn.obsaren.fosun.ui.base.BaseActivity;
import cn.obsaren.zanduoduo.R;

import java.io.Serializable;
import java.util.List;

public class SelectTicketActivity extends BaseActivity {
    private List<CouponInfo> tickets;
    private CouponInfo ticket;
    /**
     * Index of the currently checked coupon; it starts at 0 to match the first coupon being
     * checked in initData.
     */
    private int selectPosition = 0;
    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_ticket;
    }

    @Override
    protected int getTitleType() {
        return 0;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }

    @Override
    protected void initData() {
        tickets = (List<CouponInfo>)getIntent().getSerializableExtra("tickets");
        ticket = (CouponInfo)getIntent().getSerializableExtra("ticket");
        if(tickets  !=null){
            // Assumes a non-empty list: the first coupon is checked by default, which matches
            // selectPosition's starting value.
            tickets.get(0).isChecked = true;
            ListView ticket_list = (ListView) findViewById(R.id.select_ticket_list);
            final TicketAdapter ticketAdapter = new TicketAdapter(getActivity(), tickets);
            ticket_list.setAdapter(ticketAdapter);
            ticket_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setCheckedItem(position,ticketAdapter);
                }
            });
            // When a previous choice is passed in, the first coupon with the same couponId becomes
            // selected; if none matches, the first coupon stays selected.
            if(ticket!=null){
                for (int i = 0; i < tickets.size(); i++) {
                    if(ticket.couponId.equals(tickets.get(i).couponId)){
                        setCheckedItem(i, ticketAdapter);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears the old check, then flips the new one. For example, with 0 selected, tapping 2 clears
     * 0 and flips 2 from false to true. Tapping the selected item again first clears it and then
     * flips it back to true, so it stays checked.
     */
    private void setCheckedItem(int position,TicketAdapter ticketAdapter){
        tickets.get(selectPosition).isChecked = false;
        tickets.get(position).isChecked = !tickets.get(position).isChecked ;
        selectPosition = position;
        ticketAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        TextView select_ok = (TextView) findViewById(R.id.select_ticket_ok);
        select_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the coupon at selectPosition, which is the preselected one if the user
                // taps nothing.
                intent.putExtra("ticket",(Serializable) tickets.get(selectPosition));
                setResult(Activity.RESULT_OK,intent);
                terminate(v);
            }
        });
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    public void handleAction(Message msg) {

    }
    class TicketAdapter extends BaseAdapter {

        private Context context;
        private List<CouponInfo> tickets;

        private TicketAdapter(Context context, List<CouponInfo> tickets) {

            this.context = context;
            this.tickets = tickets;
        }

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered; its child views are
                // cached in a ViewHolder tag so reused rows skip findViewById.
                convertView = LayoutInflater.from(context).inflate(R.layout.ticket_item, null);
                holder = new ViewHolder();
                holder.ticketSelect = (TextView) convertView.findViewById(R.id.ticket_select);
                holder.ticketDesc = (TextView) convertView.findViewById(R.id.ticket_desc);
                holder.ticketDate = (TextView) convertView.findViewById(R.id.ticket_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CouponInfo couponInfo = tickets.get(position);
            holder.ticketDesc.setText(couponInfo.couponDesc);
            holder.ticketDate.setText(couponInfo.validDateDesc);
            // Every bound row sets one of the two drawables, so a recycled view never keeps the
            // previous row's check state.
            if(couponInfo.isChecked){
                holder.ticketSelect.setBackgroundResource(R.drawable.rb_checked);
            }else {
                holder.ticketSelect.setBackgroundResource(R.drawable.rb_uncheck);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView ticketSelect;
            private TextView ticketDesc;
            private TextView ticketDate;
        }
    }
}
