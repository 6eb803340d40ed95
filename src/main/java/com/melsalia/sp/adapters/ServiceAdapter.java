/*
 * Lists categories as section headers and their subcategories as rows. The user ticks
 * subcategories and types an hourly rate for each one. All of this lives in the caller's map of
 * subcategory id to rate: a key being present means ticked, and getSelectedServices hands back
 * that same map. Row clicks add or remove keys, and a TextWatcher owned by each holder writes
 * typed rates into the map. Binding reads the map back so the tick icon, rate field visibility and
 * text are correct on recycled views.
 */
package com.melsalia.sp.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.models.servicesdata.CategoriesData;
import com.melsalia.sp.models.servicesdata.Datum;
import com.melsalia.sp.models.servicesdata.Subcategory;
import com.melsalia.sp.utils.PrefixEditText;

import java.util.HashMap;

public class ServiceAdapter extends SectionedRecyclerViewAdapter<ServiceAdapter.MainVH> {

    /**
     * Replaced by the caller's map in the constructor, so edits here change the caller's map and
     * vice versa.
     */
    HashMap<String,Double> servicesMap=new HashMap<>();
    CategoriesData categoriesData;
    Activity mContext;
    /**
     * Returns the live map rather than a snapshot; later ticks and typing keep changing it.
     */
    public HashMap<String,Double> getSelectedServices(){

        return servicesMap;

    }
    public ServiceAdapter(Activity activity,HashMap<String,Double> servicesMap,CategoriesData categoriesData) {
        this.servicesMap = servicesMap;
        mContext = activity;

        this.categoriesData=categoriesData;

    }

    @Override
    public int getSectionCount() {

        return categoriesData.getData().size();
    }

    @Override
    public int getItemCount(int section) {

        return categoriesData.getData().get(section).getSubcategories().size();
    }
     
    @Override
    public ServiceAdapter.MainVH onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        // VIEW_TYPE_HEADER comes from the sectioned adapter base class; headers and rows use
        // different layouts.
        if (viewType == VIEW_TYPE_HEADER) {
            itemView = inflater.inflate(R.layout.services_header_list_item, parent, false);
        }else {
            itemView = inflater.inflate(R.layout.services_list_item, parent, false);
        }
        // Each holder gets its own watcher, attached once in the MainVH constructor. Rebinding
        // only repoints that watcher at the holder, so no listeners pile up.
        return new ServiceAdapter.MainVH(itemView, new MyCustomEditTextListener());
    }

    @Override
    public void onBindHeaderViewHolder(ServiceAdapter.MainVH holder, int section) {
        holder.title.setText(categoriesData.getData().get(section).getName());
    }
    @Override
    public void onBindViewHolder(final ServiceAdapter.MainVH holder, int section, int relativePos, int absolutePos) {
        // The section and in-section index are stored so the click listener and text watcher can
        // find the subcategory id later.
        holder.section=section;
        holder.inSectionPosition=relativePos;
         
        holder.item.setTag(holder);

        holder.prefixedEditText.setTag(holder);

         
        holder.title.setText(categoriesData.getData().get(section).getSubcategories().get(relativePos).getName());
        holder.rate.setText("Birr. 30 - Birr. 40/ Hr");
         
        // Points the watcher at this holder before setText below. Unticked rows skip the map
        // update because their key is absent.
        holder.myCustomEditTextListener.updatePosition(holder);
         

        // The map decides the row state on every bind. A recycled view must be reset both ways, or
        // it would keep the icon and rate of its previous row.
        if(!servicesMap.containsKey(categoriesData.getData().get(section).getSubcategories().get(relativePos).getId())){

            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_untick_1, 0, 0, 0);
            holder.rateRl.setVisibility(View.GONE);
            holder.prefixedEditText.setText("");


        }else{

            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iocn_tick_1, 0, 0, 0);
            // Rates are shown as whole numbers. For example, a stored 35.0 is shown as "35", and a
            // stored 35.5 is also shown as "35".
            holder.prefixedEditText.setText("" +servicesMap.get(categoriesData.getData().get(section).getSubcategories().get(relativePos).getId()).intValue());
            holder.rateRl.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {

        if (section == 1) {
            return 0;
        }
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    public class MainVH extends RecyclerView.ViewHolder {
        final TextView title,rate;
        LinearLayout item;
        int section;
        TextInputLayout rateRl;
        int inSectionPosition;
        PrefixEditText prefixedEditText;
        public MyCustomEditTextListener myCustomEditTextListener;
        public MainVH(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            this.myCustomEditTextListener = myCustomEditTextListener;

            item=(LinearLayout) itemView.findViewById(R.id.item);
            title = (TextView) itemView.findViewById(R.id.name);
            rate = (TextView) itemView.findViewById(R.id.rate);
            rateRl = (TextInputLayout) itemView.findViewById(R.id.rateRl);


            prefixedEditText = (PrefixEditText)itemView. findViewById(R.id.input_hourly_rate);
            prefixedEditText.addTextChangedListener(myCustomEditTextListener);


            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                    // Rows are tagged in onBindViewHolder; a null tag means the row has not been
                    // bound yet, so the click is ignored.
                    if(view.getTag()!=null) {
                        ServiceAdapter.MainVH holder = (ServiceAdapter.MainVH) view.getTag();

                        if (servicesMap.containsKey(categoriesData.getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId())) {

                            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_untick_1, 0, 0, 0);
                            holder.rateRl.setVisibility(View.GONE);

                            // Removing the key is what unticks the subcategory; setText("") below
                            // then finds no key, so the watcher does not put it back.
                            servicesMap.remove(categoriesData.getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId());

                            holder.prefixedEditText.setText("");
                            holder.prefixedEditText.clearFocus();

                        } else {

                            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iocn_tick_1, 0, 0, 0);
                            holder.rateRl.setVisibility(View.VISIBLE);

                            // Ticking starts the rate at 0.0. The key is added before setText("")
                            // so the watcher keeps 0 for the empty text, and focus moves to the
                            // field for typing.
                            servicesMap.put(categoriesData.getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId(),0.0);

                            holder.prefixedEditText.setText("");
                            holder.prefixedEditText.requestFocus();

                        }
                    }
                }
            });

            
        }
    }

    /**
     * Copies the rate field's text into the map for the holder it was last pointed at by
     * updatePosition.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private ServiceAdapter.MainVH holder;
        public void updatePosition(  ServiceAdapter.MainVH holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Only ticked subcategories are written, so text cleared while unticking never
            // recreates a key.
            if(servicesMap.containsKey(categoriesData.getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId())) {
                // Non-empty text is parsed as a double, for example "45" stores 45.0. Empty text
                // stores 0, so a ticked row with a cleared field stays selected at rate 0.
                if(charSequence.toString().length() > 0){
                    servicesMap.put(categoriesData.getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId(), Double.parseDouble(charSequence.toString()));
                }
                else{
                    servicesMap.put(categoriesData.getData().get(holder.section).getSubcategories().get(holder.inSectionPosition).getId(), 0d);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
