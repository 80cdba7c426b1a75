/*
 * Shows Google and Facebook binding buttons for the cached user and passes each click to
 * BindService. init looks up the two labels, wires their click listeners and then calls
 * updateViewText, which sets each label and a Boolean tag from the cached user's binding list. A
 * click reads that tag back as the platform's bound state. The tags therefore have to be set
 * before the first click, and calling updateViewText at the end of init does that, so the cast in
 * the listeners never meets a null tag.
 */
package com.dorbebex.sdk.ui.activity.oversea;

import android.view.View;
import android.widget.TextView;

import com.dorbebex.sdk.Platform;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.servers.BindService;
import com.dorbebex.sdk.ui.activity.BaseActivity;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.ArrayList;

public class OverseaBindActivity extends BaseActivity {

    /**
     * Joins the localized action word and the platform name with one space, e.g. the bind string
     * followed by "Google".
     */
    private static final String LABEL_FORMAT = "%s %s";

    private TextView googleView;
    private TextView facebookView;

    @Override
    protected void init(View root) {
        googleView = findView(R.id.honor_sdk_google_bind);
        facebookView = findView(R.id.honor_sdk_facebook_bind);

        googleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is true when the cached bindings list this platform and false otherwise;
                // it is passed unchanged as BindService's second argument.
                boolean bind = (boolean) v.getTag();
                BindService.bind(getActivity(), bind, Platform.GOOGLE);
            }
        });

        facebookView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bind = (boolean) v.getTag();
                BindService.bind(getActivity(), bind, Platform.FACEBOOK);
            }
        });

        updateViewText();
    }

    private void updateViewText() {
        // The parser is looked up once per string; both strings are read before any label is
        // written.
        String bindText = HsUtils.getIdParser(this).get(R.string.honor_sdk_bind);
        String unbindText = HsUtils.getIdParser(this).get(R.string.honor_sdk_unbind);
        googleView.setText(String.format(LABEL_FORMAT, bindText, "Google"));
        facebookView.setText(String.format(LABEL_FORMAT, bindText, "Facebook"));

        // Assumes USER_INFO is cached and holds a non-null binding list; otherwise this throws
        // before any label changes.
        HsUserInfo userInfo = DataCache.getInstance().get(DataCache.USER_INFO);
        ArrayList<HsUserInfo.BindInfo> bindInfos = userInfo.getBinded();
        // Both tags start false and both labels start as bind, so a platform absent from the list,
        // or an empty list, stays in the bind state; the loop only switches matches to unbind.
        googleView.setTag(false);
        facebookView.setTag(false);
        for (HsUserInfo.BindInfo bindInfo : bindInfos) {
            // Each partner pairs with its button, matching the platforms passed to BindService
            // above.
            if (Platform.toString(Platform.GOOGLE).equals(bindInfo.getPartner())) {
                googleView.setText(String.format(LABEL_FORMAT, unbindText, "Google"));
                googleView.setTag(true);
            } else if (Platform.toString(Platform.FACEBOOK).equals(bindInfo.getPartner())) {
                facebookView.setText(String.format(LABEL_FORMAT, unbindText, "Facebook"));
                facebookView.setTag(true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honor_sdk_activity_bind;
    }

    @Override
    protected boolean isShowBack() {
        return false;
    }
}
