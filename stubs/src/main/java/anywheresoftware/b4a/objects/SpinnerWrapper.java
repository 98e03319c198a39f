// Stand-in for the B4A runtime: a Spinner of texts; a pick by the user raises <eventName>_itemclick(position, value).
package anywheresoftware.b4a.objects;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

public class SpinnerWrapper extends ViewWrapper<Spinner> {
	private ArrayAdapter<String> items;
	private float textSize = 16;
	/** The selection the code knows of; a different one comes from the user. */
	private int known = -1;

	public void Initialize(final BA ba, String eventName) {
		innerInitialize(ba, eventName, new Spinner(ba.context, Spinner.MODE_DROPDOWN));
		items = new ArrayAdapter<String>(ba.context, android.R.layout.simple_spinner_item) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setTextSize(textSize);
				return v;
			}
		};
		items.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getObject().setAdapter(items);
		getObject().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == known)
					return;
				known = position;
				ba.raiseEvent(getObject(), SpinnerWrapper.this.eventName + "_itemclick", position, items.getItem(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void Add(String item) {
		if (items.getCount() == 0)
			known = 0;
		items.add(item);
	}

	public void Clear() {
		items.clear();
		known = -1;
	}

	public int getSelectedIndex() {
		return getObject().getSelectedItemPosition();
	}

	public void setSelectedIndex(int index) {
		known = index;
		getObject().setSelection(index);
	}
}
