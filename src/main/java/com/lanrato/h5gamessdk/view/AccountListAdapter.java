/*
 * Adapter over a List<Account> owned by the caller. getView binds each row's name and a delete
 * listener. The listener leaves the actual removal to the Callback, then refreshes the list and
 * reports when it has emptied. Item ids are simply positions.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.Account;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.List;

/**
 * 已保存账号的下拉列表：每项显示账号名和删除按钮。
 * 列表与调用方共用，删除由回调方从列表中移除；移除后若列表为空则回调empty()。
 */
public class AccountListAdapter extends BaseAdapter {

    public interface Callback {
        /** 列表已空 */
        void empty();

        /** 点击了第position项的删除按钮 */
        void delete(int position);
    }

    private final Context context;
    private final List<Account> accounts;
    private final Callback callback;

    public AccountListAdapter(Context context, List<Account> accounts, Callback callback) {
        this.context = context;
        this.accounts = accounts;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled and a new one is inflated only when convertView is null. Text and
        // listener are rebound on every call, so a reused row never keeps another account's
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context,
                    SDKAppManager.getInstance().getResName("SDK_ITEM_ACCOUNT_LIST")), parent, false);
        }
        TextView tvName = convertView.findViewById(ResourceMan.getResourceId(context, "tv_account_name"));
        tvName.setText(accounts.get(position).getName());
        View ivDelete = convertView.findViewById(ResourceMan.getResourceId(context, "iv_account_delete"));
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.delete(position);
                }
                // Refreshes even when callback is null; nothing was removed then, so the count is
                // unchanged and empty() is not called.
                notifyDataSetChanged();
                // Checked after the refresh so it sees the list the callback left. For example,
                // deleting the only account gives a count of 0 and triggers empty().
                if (getCount() == 0 && callback != null) {
                    callback.empty();
                }
            }
        });
        return convertView;
    }
}
