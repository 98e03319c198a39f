// Stand-in for the B4A runtime: a Button; a click raises <eventName>_click.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.widget.Button;

import anywheresoftware.b4a.BA;

public class ButtonWrapper extends TextViewWrapper<Button> {
	public void Initialize(final BA ba, String eventName) {
		innerInitialize(ba, eventName, new Button(ba.context));
		getObject().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ba.raiseEvent(v, ButtonWrapper.this.eventName + "_click");
			}
		});
	}
}
