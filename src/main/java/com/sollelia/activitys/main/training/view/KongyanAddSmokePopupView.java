/*
 * Shows a 24-hour time picker inside a popup and reports the chosen time of day through
 * AddSmokeListener. Confirm rejects times later than the current clock time with a toast. Cancel,
 * or a touch down on the mask, calls onCancel. A listener must be registered with
 * setOnPopupAddSmokeListener, because without one confirm and cancel do nothing.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollelia.R;

import java.util.Calendar;

public class KongyanAddSmokePopupView extends RelativeLayout {
	private Context context;
	private TimePicker timePicker;
	AddSmokeListener listener;

	public KongyanAddSmokePopupView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.kongyan_addsmoke_popup, this);
		timePicker = (TimePicker) this.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		findViewById(R.id.cancelView).setOnClickListener(clickListener);
		findViewById(R.id.confirmView).setOnClickListener(clickListener);
		// Returning false lets the touch continue to other handlers after onCancel has run.
		findViewById(R.id.mask).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (listener != null) {
						listener.onCancel();
					}
				}
				return false;
			}
		});
		// Returning true for ACTION_DOWN makes the container the target of the rest of the
		// gesture, so taps on the content end here.
		findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		});
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.confirmView) {
				int hour = timePicker.getHour();
				int minute = timePicker.getMinute();
				Calendar calendar = Calendar.getInstance();
				int calHour = calendar.get(Calendar.HOUR_OF_DAY);
				int calMinute = calendar.get(Calendar.MINUTE);
				// Only times up to now on today's clock pass. At 14:30:45, picking 14:31 shows the
				// hint toast and returns without calling the listener.
				if (hour > calHour || (hour == calHour && minute > calMinute)) {
					Toast.makeText(context, R.string.kongyan_smoke_timehint, Toast.LENGTH_SHORT).show();
					return;
				}
				// At 14:30:45, picking 14:30 reports second 45 and picking 14:29 reports second 0.
				int calSecond = 0;
				if (hour == calHour && minute == calMinute) {
					calSecond = calendar.get(Calendar.SECOND);
				}
				if (listener != null) {
					listener.onConfirm(hour, minute, calSecond);
				}
			} else if (v.getId() == R.id.cancelView) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}
	};

	/**
	 * Hour is taken in 24-hour form, since the constructor puts the picker in 24-hour view.
	 */
	public void setTime(int hour, int minute) {
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
	}

	public interface AddSmokeListener {
		void onConfirm(int hour, int minute, int second);
		void onCancel();
	}

	public void setOnPopupAddSmokeListener(AddSmokeListener listener) {
		this.listener = listener;
	}
}
