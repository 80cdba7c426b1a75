/*
 * Shows the saved accounts by nickname in a selector and acts on them. Deleting a row drops the
 * matching saved account and writes the shorter list back. The enter button logs in again with the
 * chosen account's refresh token. Two more buttons open the phone login screen or start a new
 * game. The name list and the account list must stay index-aligned, because a selection is mapped
 * back to its account only by its position among the names.
 */
package com.dorbebex.sdk.ui.activity.mainland;

import android.view.View;

import com.dorbebex.sdk.HsSDK;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.entity.HistoryAccountInfo;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.ui.activity.BaseActivity;
import com.dorbebex.sdk.ui.view.ItemSelectView;

import java.util.ArrayList;

/**
 * Mainland account switch: pick a saved account to log in again, delete saved ones, log in with
 * another account or start a new game.
 */
public class HistoryAccountActivity extends BaseActivity {

    private ArrayList<HistoryAccountInfo> infos;
    // Parallel to infos: ItemSelectView keeps this list and removes from it on delete.
    private ArrayList<String> names;
    private ItemSelectView selectView;

    @Override
    protected void init(View root) {
        selectView = findView(R.id.honor_sdk_history_accounts);
        View enterView = findView(R.id.honor_sdk_enter);
        View otherAccountView = findView(R.id.honor_sdk_other_account);
        View newGameView = findView(R.id.honor_sdk_new_game);

        // The saved accounts come in as an argument of this screen; the loop below walks them in
        // order.
        infos = getArgument(HsSDK.KEY_HISTORY_ACCOUNT_INFO);
        names = new ArrayList<String>();
        // Names are added in the same order as infos, so index i in one list is account i in the
        // other.
        for (HistoryAccountInfo info : infos) {
            names.add(info.getNickName());
        }
        selectView.setSelectItem(names);
        // Only the delete code is acted on; selecting a row changes nothing until enter is
        // pressed.
        selectView.setOnItemClickListener(new ItemSelectView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, String data, int position, int operateCode) {
                if (operateCode == ItemSelectView.OnItemClickListener.DELETE) {
                    // Removing the same position keeps infos aligned with names after
                    // ItemSelectView drops the name. The history is rewritten at once, so the
                    // deletion is kept even if no login follows.
                    infos.remove(position);
                    LoginService.saveHistoryAccountInfo(getActivity(), infos);
                }
            }
        });

        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected text is looked up among the names. indexOf returns the first match,
                // so two accounts with the same nickname resolve to the earlier one. When every
                // row has been deleted the selected text is empty, so i is -1 and nothing happens.
                int i = names.indexOf(selectView.getSelectText());
                if (i >= 0) {
                    LoginService.refreshTokenLogin(getActivity(), infos.get(i).getRefreshToken());
                }
            }
        });

        otherAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the phone login on top of this screen, so going back from there returns
                // here.
                startActivity(LoginMainActivity.class);
            }
        });

        newGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginService.startNewGame(getActivity());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honor_sdk_activity_history_account;
    }
}
