/*
 * Shows a sequence of commands being sent, each row with its description, a send status and, for
 * some replies, a version taken from the reply bytes. As sends progress, callers replace rows by
 * command id through updateStatus, reset a command still marked as sending with modifyStatus, sort
 * the list with finish, and ask getSendCommand which commands still need sending. Status 1 means
 * sending, 2 sent and -1 failed, and any other value means not sent.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.config.R;
import com.core.utils.ByteUtil;
import com.garronex.model.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NBConfigAdt extends BaseAdapter {

    private List<Command> mCommandList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public NBConfigAdt(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public NBConfigAdt(Context context, List<Command> commandList){
        this.mContext = context;
        // Keeps the caller's list itself, so addDatas later clears and refills that same list.
        this.mCommandList = commandList;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void addDatas(List<Command> commandList){
        mCommandList.clear();
        mCommandList.addAll(commandList);

        notifyDataSetChanged();
    }

    public void modifyStatus(){
        // Only the first command with status 1 is set back to 0. The copy is iterated, but the
        // Command objects are shared, so the change lands in the shown list.
        List<Command> commandList = new ArrayList<>(mCommandList);
        for(int i=0; i<commandList.size(); i++){
            Command command = commandList.get(i);

            if(1 == command.getStatus()){
                command.setStatus(0);

                notifyDataSetChanged();
                break;
            }
        }
    }

    public void finish(){
        // The order comes from Command's own compareTo.
        Collections.sort(mCommandList);

        notifyDataSetChanged();
    }

    public void updateStatus(Command command){
        List<Command> commandList = new ArrayList<>(mCommandList);
        // Every entry with a matching id is replaced, with one redraw per match.
        for(int i=0; i<commandList.size(); i++){
            Command oldCommand = commandList.get(i);

            if(command.getId() == oldCommand.getId()){
                mCommandList.set(i, command);

                notifyDataSetChanged();
            }
        }
    }

    public void updateStatus(Command successCommand, Command nextCommand){
        List<Command> commandList = new ArrayList<>(mCommandList);
        for(int i=0; i<commandList.size(); i++){
            Command oldCommand = commandList.get(i);

            // The success id is tested first, so if both commands share an id the success one
            // takes the slot.
            if(oldCommand.getId() == successCommand.getId()){
                mCommandList.set(i, successCommand);
            }else if(oldCommand.getId() == nextCommand.getId()){
                mCommandList.set(i, nextCommand);
            }
        }

        notifyDataSetChanged();
    }

    public List<Command> getSendCommand(){
        List<Command> commandList = new ArrayList<>();
        List<Command> oldCommandList = new ArrayList<>(mCommandList);
        for(Command command : oldCommandList){
            // Example: statuses [2, 0, -1] give the last two commands. Statuses [2, 2] give none
            // here, so the fallback below returns every command for a full resend. An empty list
            // also reaches the fallback and returns an empty copy.
            if(2 != command.getStatus()){
                commandList.add(command);
            }
        }

        if(commandList.isEmpty()){
            commandList = oldCommandList;
        }

        return commandList;
    }

    @Override
    public int getCount() {
        return mCommandList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommandList.get(position);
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

            convertView = mInflater.inflate(R.layout.listitem_nb_command, null);

            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvStatus = convertView.findViewById(R.id.tv_status);
            viewHolder.tvVersion = convertView.findViewById(R.id.tv_version);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Command command = mCommandList.get(position);
        viewHolder.tvName.setText(command.getDes());

        int status = command.getStatus();
        // The default color is set first because a recycled row may still carry orange or red.
        viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorBg));
        if(1 == status){
            viewHolder.tvStatus.setText("正在发送");
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.orange));
        }else if(2 == status){
            viewHolder.tvStatus.setText("发送成功");
        }else if(-1 == status){
            viewHolder.tvStatus.setText("发送失败");
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        }else{
            viewHolder.tvStatus.setText("未发送");
        }

        // Cleared first, since a recycled row may still show another command's version.
        viewHolder.tvVersion.setText("");
        byte[] bytes = command.getAck();
        if(bytes != null){
            String bytesHex = ByteUtil.convertBytes2HexString(bytes);
            if(bytesHex.startsWith("AABB5C01")){
                // Takes the four hex characters just before the last byte; for example, a
                // 20-character hex string yields characters 14 to 17.
                String version = bytesHex.substring(bytesHex.length()-6, bytesHex.length()-2);
                viewHolder.tvVersion.setText(version);
            }
        }

        return convertView;
    }

    private class ViewHolder{
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvVersion;
    }
}
