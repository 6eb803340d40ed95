/*
 * Shows the user's booked orders in a RecyclerView, either the upcoming or the past list, chosen
 * by a flag fixed at construction. It keeps no copy of the orders: counting, binding and clicks
 * all read the shared bookings data in CommonData. Binding stores the row index on the holder and
 * tags the row view with that holder. The row's click listener reads the tag back to fetch the
 * same order and opens ServiceDetail with it.
 */
package com.melsalia.sp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsalia.sp.R;
import com.melsalia.sp.activities.ServiceDetail;
import com.melsalia.sp.models.odersdata.Category_response;
import com.melsalia.sp.models.odersdata.Service;
import com.melsalia.sp.models.odersdata.Subcategory;
import com.melsalia.sp.models.odersdata.myorders.Order;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;


public class BookedServicesAdapter extends RecyclerView.Adapter<BookedServicesAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * Chooses the list for every lookup in this adapter: true reads getUpcoming(), false reads
     * getPast(). Count, bind and click must all agree on the list or indexes would point at
     * different orders.
     */
    Boolean upcomingServices;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView address;
        public TextView moreDetails;
        RelativeLayout item;
     
        public TextView status;
        public TextView time;
        /**
         * Adapter position saved by onBindViewHolder so the click listener can fetch the matching
         * order without asking the adapter.
         */
        int position;

        public ViewHolder(View v) {
            super(v);

            address = (TextView) v.findViewById(R.id.address);

            name = (TextView) v.findViewById(R.id.service_name);
            status = (TextView) v.findViewById(R.id.service_status);
            time = (TextView) v.findViewById(R.id.time);

            moreDetails = (TextView)v.findViewById(R.id.more_details);
            moreDetails.setText(CommonUtils.tr("More Details>","ServiceHistoryPage"));
            item = (RelativeLayout) v.findViewById(R.id.item);
            
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                    // The tag is set to this holder in onBindViewHolder, so a row clicked before
                    // its first bind would have no holder here.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    Intent i = new Intent(mContext, ServiceDetail.class);
                    
                    if(upcomingServices){

                        // The order is fetched again from the shared data at click time, so the
                        // detail screen gets whatever is at that index now. The is_upcoming extra
                        // tells ServiceDetail which list it came from.
                        i.putExtra("order", CommonData.getMyBookingsData().getData().getUpcoming().get(holder.position));
                        i.putExtra("is_upcoming",true);
                        
                    }else{

                           i.putExtra("order", CommonData.getMyBookingsData().getData().getPast().get(holder.position));
                        i.putExtra("is_upcoming",false);
                    }

                    mContext.startActivity(i);


                }
            });


        }

    }

    ImageButton selectedView;
    String subCategoryId = "";

    public BookedServicesAdapter(Activity context,Boolean upcomingServices) {
        mContext = context;
        this.upcomingServices = upcomingServices;
    }

    @Override
    public BookedServicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.order_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
         
        holder.position=position;

        // Tagging the row with its holder lets the one listener made in the constructor find the
        // holder's current position after recycling.
        holder.item.setTag(holder);



        Order order = null;
        if(upcomingServices){
            order=  CommonData.getMyBookingsData().getData().getUpcoming().get(position);
        }else{
            order=  CommonData.getMyBookingsData().getData().getPast().get(position);
        }

        // Takes the name of the first service in the first subcategory of the first category, so
        // each order must have at least one of each or get(0) throws.
        holder.name.setText(CommonUtils.tr(order.getCategory_response().get(0).getSubcategories().get(0).getServices().get(0).getName(),"None"));


        holder.address.setText(order.getAddress().getLocation());
           
        holder.time.setText(CommonUtils.getFormattedDateForOrderDetail(order.getSchedule_time()));
        holder.status.setText(CommonUtils.tr(order.getOrder_status().getValue(),"None"));


    }

    @Override
    public int getItemCount() {

        // The first else pairs with the inner if and the second with the outer one, so a null
        // bookings object gives 0 rows instead of throwing.
        if(CommonData.getMyBookingsData()!=null)
        if(upcomingServices){
            return CommonData.getMyBookingsData().getData().getUpcoming().size();
        }else {
            return CommonData.getMyBookingsData().getData().getPast().size();

        }else
        return 0;
    }

}
