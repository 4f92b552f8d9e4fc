package com.braletix.coinsapp.views.viewtools;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

/**
 * One row of the Get Started checklist: the task's icon and title, and a check mark when the task
 * is done (a done task's title is also struck through and dimmed). The screen adds `view` to the
 * open or the completed list.
 */
public class TaskItemView {

    public final View view;
    public final ImageView iconView;
    public final TextView titleView;
    public final ImageView statusView;
    public final boolean done;

    public TaskItemView(Context context, int iconRes, String title, boolean done) {
        this.done = done;
        view = LayoutInflater.from(context).inflate(R.layout.view_task_item, null, false);
        iconView = (ImageView) view.findViewById(R.id.taskIcon);
        titleView = (TextView) view.findViewById(R.id.taskTitle);
        statusView = (ImageView) view.findViewById(R.id.taskStatus);
        iconView.setImageResource(iconRes);
        titleView.setText(title);
        statusView.setVisibility(done ? View.VISIBLE : View.GONE);
        if (done) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            titleView.setAlpha(0.5f);
        }
        view.setClickable(!done);
    }
}
