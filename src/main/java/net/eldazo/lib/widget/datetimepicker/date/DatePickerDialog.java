package net.eldazo.lib.widget.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import java.util.List;

/**
 * 日期选择对话框(月份从0开始)
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

	private OnDateSetListener mListener;
	private int mYear;
	private int mMonth;
	private int mDay;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mListener = listener;
		dialog.mYear = year;
		dialog.mMonth = monthOfYear;
		dialog.mDay = dayOfMonth;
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
		if (args != null) {
			mYear = args.getInt("year", mYear);
			mMonth = args.getInt("month", mMonth);
			mDay = args.getInt("day", mDay);
		}
		return new android.app.DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		OnDateSetListener listener = mListener;
		// 被系统重建(如旋转屏幕)后没有 listener: 交给界面中实现 OnDateSetListener 的 Fragment
		List<Fragment> fragments = getActivity() instanceof FragmentActivity
				? ((FragmentActivity) getActivity()).getSupportFragmentManager().getFragments() : null;
		if (listener == null && fragments != null) {
			for (Fragment f : fragments) {
				if (f instanceof OnDateSetListener && f.isAdded())
					listener = (OnDateSetListener) f;
			}
		}
		if (listener != null) {
			listener.onDateSet(this, year, monthOfYear, dayOfMonth);
		}
	}

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}
}
