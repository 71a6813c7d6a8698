/*
 * Binds a shared title-bar layout. The constructor looks up the bar's views by id, hides every
 * icon, and sets the title text when one is given. Only when the context is MainActivity does it
 * make the head image open the side menu. The views are public fields, so callers can show or wire
 * whichever icons their screen needs after construction.
 */
package com.fentetor.kohler_salesman.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.activity.MainActivity;

public class TitleBar {
    private Context mContext;
    public View view;
    public ImageView back;
    public ImageView head_img;
    public ImageView filter;
    public ImageView message;
    public ImageView message_new;
    public TextView title;
    public ImageView add;

    public TitleBar(Context context, View view, String titleStr) {
        this.mContext = context;
        this.view = view;
        back = view.findViewById(R.id.back);
        head_img = view.findViewById(R.id.head_img);
        filter = view.findViewById(R.id.filter);
        message = view.findViewById(R.id.message);
        message_new = view.findViewById(R.id.message_new);
        title = view.findViewById(R.id.title);
        add = view.findViewById(R.id.add);
        initViews(titleStr);
        addListener();
    }

    private void addListener() {
        // The listener is attached even though head_img starts hidden, so it only fires once a
        // caller makes the image visible.
        if (mContext instanceof MainActivity) {
            head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //加载侧边栏
                    ((MainActivity) mContext).showLeftMenu();
                }
            });
        }
    }

    private void initViews(String titleStr) {
        back.setVisibility(View.GONE);
        head_img.setVisibility(View.GONE);
        filter.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        message_new.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        // A null title leaves the layout's own text in place.
        if (titleStr != null)
            title.setText(titleStr);
    }
}
