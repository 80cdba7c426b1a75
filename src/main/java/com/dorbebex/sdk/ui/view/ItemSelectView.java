/*
 * Shows a horizontal selector made of a text label and a down arrow, which opens a popup list
 * under an anchor view when clicked. setSelectItem keeps the caller's list and shows its last
 * entry, and an anonymous BaseAdapter builds one row per entry. Tapping a row reports SELECT to
 * the listener, copies the row's text into the label and closes the popup. When deletion is on,
 * each row also has a delete icon that removes the entry from that same list, then refreshes or
 * closes the popup and reports DELETE.
 */
package com.dorbebex.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbebex.sdk.R;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.List;

public class ItemSelectView extends LinearLayout {

    TextView textView;

    private ImageView selectView;

    List<String> data = null;

    PopupWindow popupWindow;

    private ListView listView;

    Context context;

    int padding;

    OnItemClickListener itemClickListener;

    /**
     * Read each time a row is built, so a change only affects rows built after it.
     */
    boolean canItemDelete = true;//item是否可删除

    /**
     * 下拉提示框宽度
     */
    private int popWindowWidth;

    private View dropView;

    private Drawable listBackground;

    public ItemSelectView(Context context) {
        this(context, null);
    }

    public ItemSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        //加入TextView 和 ImageView
        textView = new TextView(context, attrs);
        // Both children get this view's attrs, so XML attributes set on this view also reach the
        // label and the arrow; their own backgrounds are then cleared so only this layout's
        // background shows.
        selectView = new ImageView(context, attrs);
        selectView.setBackgroundDrawable(null);
        textView.setBackgroundDrawable(null);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 gives the label all the width the arrow leaves, which keeps the arrow at the
        // right edge.
        textParams.weight = 1;
        textView.setLayoutParams(textParams);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // 8dp in pixels, for example 16 px at density 2.0; the label, the arrow and every row's
        // padding reuse this value.
        padding = HsUtils.dp2px(context, 8);
        textView.setPadding(padding, 0, padding, 0);

        LayoutParams selectParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        selectParams.gravity = Gravity.CENTER_VERTICAL;
        selectParams.weight = 0;
        selectView.setLayoutParams(selectParams);

        addView(textView);
        addView(selectView);
        selectView.setPadding(0, 0, padding, 0);
        selectView.setImageResource(HsUtils.getIdParser(context).id(R.drawable.honor_sdk_icon_arrow_down));
        //初始化View
        listView = new ListView(context);

        //创建下拉列表弹窗，点击本控件时弹出
        popupWindow = new PopupWindow(listView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // The popup was created focusable (last constructor argument), so it takes focus while it
        // is shown.
        popupWindow.setTouchable(true);
        setFocusableInTouchMode(true);
        popupWindow.setBackgroundDrawable(null);

        popupWindow.setOutsideTouchable(true);

        // The super constructor has already applied any XML background, so it can be read here.
        Drawable backgroundDrawable = getBackground();

        // newDrawable gives the list its own Drawable instance from the same constant state
        // instead of sharing one Drawable object between two views; with no background the list
        // gets none.
        if (backgroundDrawable != null)
            listBackground = backgroundDrawable.getConstantState().newDrawable();
        listView.setBackgroundDrawable(listBackground);
        dropView = this;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width is read on every click, so the popup matches the anchor's current
                // laid-out width.
                popWindowWidth = dropView.getWidth();
                popupWindow.setWidth(popWindowWidth);
                // dropView is this view unless setDropDownView replaced it; the popup opens just
                // below it.
                popupWindow.showAsDropDown(dropView);
            }
        });

    }


    /**
     * 刷新数据
     */
    public void notifyDataSetChanged() {
        // The adapter field is set when the object is created, so this works right after
        // construction, even before any data is set.
        adapter.notifyDataSetChanged();
    }


    /**
     * 设置下拉列表弹出位置的View
     */
    public void setDropDownView(View view) {
        this.dropView = view;
    }

    /**
     * 设置下拉列表弹出的宽度
     */
    public void setPopupWindowWidth(int width) {
        this.popWindowWidth = width;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public String getSelectText() {
        return textView.getText().toString();
    }

    /**
     * 当设置数据源的时候初始化一些View的属性
     */
    public void setSelectItem(List<String> data) {
        // The list is kept by reference, so row deletes remove entries from the caller's own list.
        this.data = data;
        //初始化数据，将选中最后一个选项
        if (data != null && data.size() != 0) {
            // For example ["a","b","c"] shows "c"; a null or empty list leaves the label's text as
            // it was.
            textView.setText(data.get(data.size() - 1));
        }
        // The adapter is attached only on the first call; later calls just refresh the rows.
        if (listView.getAdapter() == null)
            listView.setAdapter(adapter);
        notifyDataSetChanged();
    }

    private void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }


    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // A null list counts as zero rows, which leaves the popup list empty.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when an entry before it is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A subclass can return its own view from getItemView; any non-null result is used as
            // the row for this position.
            View itemView = getItemView();
            if (itemView != null) {
                return itemView;
            }
            // Each row is built anew: a row holds its position, which a delete shifts.
            {
                final LinearLayout itemLayout;
                final TextView itemTextView;
                itemLayout = new LinearLayout(context);
                itemLayout.setOrientation(HORIZONTAL);
                itemTextView = new TextView(context);
                itemLayout.addView(itemTextView);
                {
                    LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.weight = 1;
                    itemTextView.setLayoutParams(params);
                }
                itemTextView.setText((String) getItem(position));
                itemTextView.setPadding(padding, padding, padding, padding);
                itemTextView.setTextColor(Color.GRAY);
                itemTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before the label changes, so getSelectText called
                        // inside it still returns the previous value.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(itemTextView, data.get(position), position, OnItemClickListener.SELECT);
                        }
                        textView.setText(data.get(position));
                        popupWindow.dismiss();
                    }
                });

                if (canItemDelete) {
                    ImageView imageView = new ImageView(context);
                    itemLayout.addView(imageView);
                    LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageParams.gravity = Gravity.CENTER_VERTICAL;
                    imageParams.weight = 0;
                    imageView.setLayoutParams(imageParams);
                    imageView.setPadding(0, 0, padding, 0);
                    imageView.setImageResource(HsUtils.getIdParser(context).id(R.drawable.honor_sdk_icon_delete));
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The value is read before removal so the listener gets the removed
                            // string, together with the index it had.
                            String value = data.get(position);
                            data.remove(position);
                            // Removing the last remaining entry clears the label and closes the
                            // popup; otherwise the rows are rebuilt for the new positions.
                            if (data.size() == 0) {
                                textView.setText("");
                                popupWindow.dismiss();
                            } else {
                                notifyDataSetChanged();
                            }
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(itemTextView, value, position, OnItemClickListener.DELETE);
                            }
                        }
                    });
                }


                return itemLayout;

            }
        }
    };

    /**
     * 定义item的View
     */
    public View getItemView() {
        // Returning null makes the adapter build its default row; an override can supply a custom
        // one.
        return null;

    }

    public void setCanItemDelete(boolean canItemDelete) {
        this.canItemDelete = canItemDelete;
    }

    //定义ListView中Item的点击事件
    public interface OnItemClickListener {
        /**
         * Values passed as operateCode to onItemClick: SELECT (1) for a row tap, DELETE (2) for
         * the delete icon.
         */
        int DELETE = 2;
        int SELECT = 1;

        void onItemClick(View itemView, String data, int position, int operateCode);
    }

}
