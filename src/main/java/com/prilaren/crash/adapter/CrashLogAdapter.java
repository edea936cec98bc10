/*
 * Lists crash records, each either an exception or an ANR, as rows showing the last crash time,
 * crash count, a resolved checkbox, a name and a stack trace. setData swaps in a new list and
 * redraws every row. Each ItemHolder fills its views from one CrashLog. Taps on the time, the name
 * or the content area go to the listener's clickItem. The checkbox first flips the record's
 * resolved flag in place and then reports it through clickCheckBox.
 */
package com.prilaren.crash.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.crash.bean.CrashLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashLogAdapter extends RecyclerView.Adapter<CrashLogAdapter.ItemHolder> {
    /**
     * Shared by every holder; the default-locale pattern turns a timestamp into month-day and
     * hour:minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Kept by reference, so the checkbox writes resolved straight into the caller's CrashLog
     * objects.
     */
    private List<CrashLog> beans;

    private ClickItemListener itemListener;

    /**
     * Passing null is allowed and leaves the list empty, since getItemCount treats null as zero
     * rows.
     */
    public void setData(List<CrashLog> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void setItemListener(ClickItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_crash_log, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int i) {
        // RecyclerView only asks for positions below getItemCount, so beans is non-null whenever
        // this runs.
        holder.bindData(i, beans.get(i));
    }

    @Override
    public int getItemCount() {
        // Before setData, or after setData(null), the list shows zero rows instead of failing.
        return beans != null ? beans.size() : 0;
    }

    /**
     * Non-static inner class, so each holder reads the adapter's shared dateFormat and its current
     * itemListener.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView timeTv;
        private TextView countTv;
        private CheckBox resolveCb;

        private TextView exceptionNameTv;
        private TextView exceptionTraceTv;

        private LinearLayout exceptionContentLl;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.tv_time);
            countTv = itemView.findViewById(R.id.tv_count);
            resolveCb = itemView.findViewById(R.id.cb_resolve);

            exceptionNameTv = itemView.findViewById(R.id.tv_exception_name);
            exceptionTraceTv = itemView.findViewById(R.id.tv_exception_trace);

            exceptionContentLl = itemView.findViewById(R.id.ll_exception_content);
        }

        public void bindData(final int position, final CrashLog bean) {
            timeTv.setText(dateFormat.format(new Date(bean.lastCrashTime)));
            // Concatenating with an empty string turns the count into text for setText.
            countTv.setText(bean.crashCount + "");
            resolveCb.setChecked(bean.resolved);

            // Any type other than TYPE_EXCEPTION is shown as an ANR entry, with the activity name
            // in the name field.
            if (bean.type == CrashLog.TYPE_EXCEPTION) {
                exceptionNameTv.setText(bean.exception != null ? bean.exception.exceptionClass : "");
                exceptionTraceTv.setText(bean.exception != null ? bean.exception.getStackTraceContent() : "");
            } else {
                exceptionNameTv.setText(bean.anr != null ? bean.anr.activity : "");
                exceptionTraceTv.setText(bean.anr != null ? bean.anr.getStackTraceContent() : "");
            }

            // Resolved rows are struck through. Clearing the flag removes strike-through left on a
            // recycled holder.
            exceptionNameTv.setPaintFlags(bean.resolved ? exceptionNameTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : exceptionNameTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            exceptionTraceTv.setPaintFlags(!bean.resolved ? exceptionTraceTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG : exceptionTraceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Built anew on every bind, so a recycled holder reports the position and bean of the
            // row it now shows.
            View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.clickItem(position, bean);
                    }
                }
            };
            timeTv.setOnClickListener(itemClick);
            exceptionNameTv.setOnClickListener(itemClick);
            exceptionContentLl.setOnClickListener(itemClick);

            // Nothing here calls notify, so the strike-through only changes once the row is bound
            // again.
            resolveCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.resolved = !bean.resolved;
                    if (itemListener != null) {
                        itemListener.clickCheckBox(position, bean);
                    }
                }
            });
        }
    }

    /**
     * Both callbacks receive the adapter position and the same CrashLog instance the row was bound
     * with.
     */
    public interface ClickItemListener {
        void clickItem(int position, CrashLog bean);

        void clickCheckBox(int position, CrashLog bean);
    }
}
