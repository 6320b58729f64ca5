/*
 * Stand-in for devs.mulham.horizontalcalendar's HorizontalCalendar (the library is not served).
 * Written from its callers: a builder that fills a HorizontalCalendarView with one cell per day of
 * a range (day name, day number, month), a given number of cells on screen, dates a predicate
 * disables drawn in its style and not selectable, one selected date, and a listener told of picks.
 */
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import devs.mulham.horizontalcalendar.model.CalendarItemStyle;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate;

/**
 * Fills the view with one three-line cell per day from start to end inclusive, and a tap on an
 * enabled cell marks it selected and tells the listener. Unlike the library, nothing snaps or
 * centres a date, so scrolling alone never changes the selection.
 */
public final class HorizontalCalendar {
    private final HorizontalCalendarView calendarView;
    private final List<Calendar> dates = new ArrayList<>();
    private final int numberOnScreen;
    private final boolean showTopText;
    private final HorizontalCalendarPredicate disablePredicate;
    private final CalendarItemStyle defaultStyle;
    private final CalendarItemStyle selectedStyle;
    private final DateAdapter adapter = new DateAdapter();
    private HorizontalCalendarListener listener;
    private int selectedPosition = -1;

    private HorizontalCalendar(Builder b) {
        calendarView = b.activity.findViewById(b.viewId);
        numberOnScreen = Math.max(1, b.numberOnScreen);
        showTopText = b.config.showTopText;
        disablePredicate = b.disablePredicate;
        defaultStyle = new CalendarItemStyle(b.config.textColorNormal, null);
        selectedStyle = new CalendarItemStyle(b.config.textColorSelected, null);

        Calendar day = startOfDay(b.start);
        Calendar last = startOfDay(b.end);
        while (!day.after(last)) {
            dates.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (b.defaultSelected != null) {
            selectedPosition = positionOf(b.defaultSelected);
        }

        calendarView.setLayoutManager(new LinearLayoutManager(calendarView.getContext(), RecyclerView.HORIZONTAL, false));
        calendarView.setAdapter(adapter);
        calendarView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (listener != null) listener.onCalendarScroll(calendarView, dx, dy);
            }
        });
        if (selectedPosition >= 0) calendarView.scrollToPosition(selectedPosition);
    }

    public CalendarItemStyle getDefaultStyle() {
        return defaultStyle;
    }

    public CalendarItemStyle getSelectedItemStyle() {
        return selectedStyle;
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    /** Redraws every cell (styles and disabled dates are read again). */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private int positionOf(Calendar date) {
        Calendar wanted = startOfDay(date);
        for (int i = 0; i < dates.size(); i++) {
            if (dates.get(i).equals(wanted)) return i;
        }
        return -1;
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static final class DateHolder extends RecyclerView.ViewHolder {
        final TextView top;
        final TextView middle;
        final TextView bottom;

        DateHolder(LinearLayout cell) {
            super(cell);
            top = (TextView) cell.getChildAt(0);
            middle = (TextView) cell.getChildAt(1);
            bottom = (TextView) cell.getChildAt(2);
        }
    }

    private final class DateAdapter extends RecyclerView.Adapter<DateHolder> {
        private final SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        private final SimpleDateFormat dayNumber = new SimpleDateFormat("d", Locale.getDefault());
        private final SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.getDefault());

        @NonNull
        @Override
        public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int width = parent.getWidth() > 0 ? parent.getWidth() / numberOnScreen : ViewGroup.LayoutParams.WRAP_CONTENT;
            cell.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < 3; i++) {
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(i == 1 ? 20 : 12);
                cell.addView(text);
            }
            return new DateHolder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull DateHolder holder, int position) {
            Calendar date = dates.get(position);
            holder.top.setText(dayName.format(date.getTime()));
            holder.top.setVisibility(showTopText ? View.VISIBLE : View.GONE);
            holder.middle.setText(dayNumber.format(date.getTime()));
            holder.bottom.setText(month.format(date.getTime()));

            boolean disabled = disablePredicate != null && disablePredicate.test((Calendar) date.clone());
            CalendarItemStyle style = position == selectedPosition ? selectedStyle : defaultStyle;
            if (disabled && disablePredicate.style() != null) style = disablePredicate.style();
            holder.middle.setTextColor(color(style.getColorMiddleText(), defaultStyle.getColorMiddleText()));
            holder.bottom.setTextColor(color(style.getColorBottomText(), defaultStyle.getColorBottomText()));
            // The top text takes the bottom-text colour, whereas a style in the library has a
            // top-text colour of its own.
            holder.top.setTextColor(color(style.getColorBottomText(), defaultStyle.getColorBottomText()));
            Drawable background = style.getBackground() != null ? style.getBackground() : defaultStyle.getBackground();
            if (background != null && background.getConstantState() != null) {
                background = background.getConstantState().newDrawable().mutate();
            }
            holder.itemView.setBackground(position == selectedPosition || !disabled ? background : null);
            holder.itemView.setEnabled(!disabled);
            holder.itemView.setOnClickListener(disabled ? null : v -> {
                int picked = holder.getAdapterPosition();
                if (picked == RecyclerView.NO_POSITION) return;
                // The pick only redraws the cells in place; the library also scrolls the picked
                // date to the centre of the strip.
                selectedPosition = picked;
                notifyDataSetChanged();
                if (listener != null) listener.onDateSelected((Calendar) dates.get(picked).clone(), picked);
            });
        }

        private int color(Integer value, Integer fallback) {
            return value != null ? value : fallback != null ? fallback : Color.BLACK;
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }
    }

    public static final class Builder {
        private final Activity activity;
        private final int viewId;
        private Calendar start;
        private Calendar end;
        private int numberOnScreen = 5;
        private HorizontalCalendarPredicate disablePredicate;
        private Calendar defaultSelected;
        private final ConfigBuilder config = new ConfigBuilder(this);

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder range(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            numberOnScreen = count;
            return this;
        }

        public ConfigBuilder configure() {
            return config;
        }

        public Builder disableDates(HorizontalCalendarPredicate predicate) {
            disablePredicate = predicate;
            return this;
        }

        public Builder defaultSelectedDate(Calendar date) {
            defaultSelected = date;
            return this;
        }

        public HorizontalCalendar build() {
            if (start == null || end == null) throw new IllegalStateException("range not set");
            return new HorizontalCalendar(this);
        }
    }

    public static final class ConfigBuilder {
        private final Builder builder;
        private boolean showTopText = true;
        private int textColorNormal = Color.LTGRAY;
        private int textColorSelected = Color.BLACK;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder showTopText(boolean show) {
            showTopText = show;
            return this;
        }

        public ConfigBuilder textColor(int normal, int selected) {
            textColorNormal = normal;
            textColorSelected = selected;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
