/*
 * Lists relays (JWK), each row with a name, a check box marking the relay for configuration, the
 * name of a bound device and a test link. Config entries are matched to rows by relay number.
 * Ticking a box puts the row's JWK into the config list, and unticking removes it and clears the
 * row's binding display. Taps on the bound-device text, the name or the test text go to the
 * OnClickActionInter callback together with the row's test view and check box, so the handler can
 * update them. Loading the config list does not redraw the rows.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.config.R;
import com.garronex.model.Device;
import com.garronex.model.JWK;

import java.util.ArrayList;
import java.util.List;

public class NB24JWKAdapter extends BaseAdapter {

    private List<JWK> mJWKList = new ArrayList<>();
    private List<JWK> mJWKConfigList = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;
    private OnClickActionInter mOnClickActionInter;

    public NB24JWKAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void addDatas(List<JWK> jwkList){
        mJWKList.clear();
        // Copied, so later changes to the caller's list leave the rows alone.
        mJWKList.addAll(jwkList);

        notifyDataSetChanged();
    }

    public void setOnClickActionInter(OnClickActionInter onClickActionInter){
        this.mOnClickActionInter = onClickActionInter;
    }

    public void addConfigDatas(List<JWK> jwkList){
        mJWKConfigList.clear();
        // There is no redraw here, so rows on screen reflect the new config list only after the
        // next notifyDataSetChanged.
        mJWKConfigList.addAll(jwkList);
    }

    public List<JWK> getConfigList(){
        // This is the live list edited by the check boxes, including the device each JWK is bound
        // to.
        return mJWKConfigList;
    }

    @Override
    public int getCount() {
        return mJWKList.size();
    }

    @Override
    public Object getItem(int position) {
        return mJWKList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.listitem_24jwk, null);

            viewHolder.cbConfig = convertView.findViewById(R.id.cb_config);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvBindWK = convertView.findViewById(R.id.tv_bind_wk);
            viewHolder.tvTest = convertView.findViewById(R.id.tv_test);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final JWK jwk = mJWKList.get(position);
        viewHolder.tvName.setText(jwk.getRelayName());

        // Must be set before setConfig, as in NB24JAdapter: setChecked then fires this row's own
        // listener, not the one of the relay a recycled row showed before.
        viewHolder.cbConfig.setOnCheckedChangeListener(new OnCheckListener(viewHolder, jwk));
        // Action numbers are 1 for the bound-device text, 2 for the name and 3 for the test text;
        // each listener also carries the row's test view and check box.
        viewHolder.tvBindWK.setOnClickListener(new OnClickActionListener(viewHolder.tvTest, viewHolder.cbConfig, 1, jwk));
        viewHolder.tvName.setOnClickListener(new OnClickActionListener(viewHolder.tvTest, viewHolder.cbConfig, 2, jwk));
        viewHolder.tvTest.setOnClickListener(new OnClickActionListener(viewHolder.tvTest, viewHolder.cbConfig, 3, jwk));

        setConfig(jwk, viewHolder);

        return convertView;
    }

    /**
     * Checks the box of a relay in the config list and unchecks the others. The row's JWK takes
     * the entry's bound device first, so the listener that re-adds it keeps the binding. When
     * there is a bound device, it also shows the test text and that device's name, and otherwise
     * hides them.
     */
    private void setConfig(JWK jwk, ViewHolder viewHolder){
        for(JWK configRelay : mJWKConfigList){
            if(configRelay.getRelayNo() == jwk.getRelayNo()){
                jwk.setDevice(configRelay.getDevice());
                viewHolder.cbConfig.setChecked(true);

                Device wkDevice = configRelay.getDevice();
                if(wkDevice != null) {
                    viewHolder.tvTest.setVisibility(View.VISIBLE);
                    viewHolder.tvBindWK.setText(wkDevice.getDeviceName());
                }else{
                    viewHolder.tvTest.setVisibility(View.GONE);
                    viewHolder.tvBindWK.setText("");
                }
                return;
            }
        }
        // Unticking a ticked box fires OnCheckListener, which hides the test text and clears the
        // binding.
        viewHolder.cbConfig.setChecked(false);
    }

    private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {

        private ViewHolder viewHolder;
        private JWK jwk;
        public OnCheckListener(ViewHolder viewHolder, JWK jwk){
            this.viewHolder = viewHolder;
            this.jwk = jwk;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
            if(isCheck){
                // Re-adding on every bind does no harm, because addConfigData swaps out the entry
                // with the same relay number.
                addConfigData(jwk);
            }else{
                // Cleared before removal so the row shows no binding for a relay that is no longer
                // configured.
                viewHolder.tvTest.setVisibility(View.GONE);
                viewHolder.tvBindWK.setText("");

                removeConfigData(jwk);
            }
        }
    }

    public void addConfigData(JWK relay){
        // Replaces rather than duplicates: any entry with the same relay number goes first, then
        // this JWK is appended, so the list holds one entry per relay and the newest object wins.
        // Example: with a config of [relay 2 bound to A], adding a relay 2 bound to B leaves
        // [relay 2 bound to B].
        for(JWK configRelay : mJWKConfigList){
            if(configRelay.getRelayNo() == relay.getRelayNo()){
                mJWKConfigList.remove(configRelay);
                // Breaking right after remove keeps the for-each loop from throwing
                // ConcurrentModificationException.
                break;
            }
        }

        mJWKConfigList.add(relay);
    }

    private void removeConfigData(JWK jwk){
        for(JWK configRelay : mJWKConfigList){
            if(configRelay.getRelayNo() == jwk.getRelayNo()){
                mJWKConfigList.remove(configRelay);
                // Only the first matching relay is removed, and the break also avoids iterating
                // the changed list.
                break;
            }
        }
    }

    private class ViewHolder{
        private CheckBox cbConfig;
        private TextView tvName;
        private TextView tvBindWK;
        private TextView tvTest;
    }

    private class OnClickActionListener implements View.OnClickListener{

        private TextView tvTest;
        private CheckBox checkBox;
        private int actionNo;
        private JWK jwk;

        public OnClickActionListener(TextView tvTest, CheckBox checkBox, int actionNo, JWK jwk){
            this.tvTest = tvTest;
            this.checkBox = checkBox;
            this.actionNo = actionNo;
            this.jwk = jwk;
        }

        @Override
        public void onClick(View view) {
            // With no callback set, a tap does nothing.
            if(NB24JWKAdapter.this.mOnClickActionInter != null){
                NB24JWKAdapter.this.mOnClickActionInter
                        .OnClickAction(tvTest, checkBox, (TextView)view,
                                actionNo, jwk);
            }
        }
    }

    public interface OnClickActionInter{
        /**
         * tv is the clicked view.
         */
        void OnClickAction(TextView tvTest, CheckBox checkBox,
                                    TextView tv, int actionNo, JWK jwk);
    }
}
