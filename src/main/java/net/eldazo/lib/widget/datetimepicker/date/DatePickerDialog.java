/*
 * Fragment wrapper around the platform date picker. newInstance keeps the date in the arguments
 * and the listener in a field, onCreateDialog builds the dialog from the arguments, and onDateSet
 * forwards the chosen date.
 */
package net.eldazo.lib.widget.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

/**
 * 日期选择对话框(月份从0开始)
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

	private OnDateSetListener mListener;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mListener = listener;
		// 日期放在 arguments 里, 被系统重建(如旋转屏幕)后仍在
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", monthOfYear);
		args.putInt("day", dayOfMonth);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new android.app.DatePickerDialog(getActivity(), this, args.getInt("year"), args.getInt("month"),
				args.getInt("day"));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// mListener is a plain field, so it is lost when the system recreates the fragment.
		OnDateSetListener listener = mListener;
		// 被系统重建(如旋转屏幕)后没有 listener: 交给界面中实现 OnDateSetListener 的 Fragment
		if (listener == null && getActivity() instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) getActivity()).getSupportFragmentManager().getFragments()) {
				// When several fragments qualify, the last one in getFragments() order wins.
				if (f instanceof OnDateSetListener && f.isAdded())
					listener = (OnDateSetListener) f;
			}
		}
		// When no listener is found, the date is dropped without notice.
		if (listener != null) {
			listener.onDateSet(this, year, monthOfYear, dayOfMonth);
		}
	}

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}
}
