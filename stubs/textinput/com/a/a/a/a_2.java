// Stand-in for the text field that CreateMessageUi.kt builds as com.a.a.a.a_2, a class of an obfuscated outside
// library, written from the app's callers: an EditText (AppCompatEditText) made from a Context. The
// app sets everything else through EditText's own members.
package com.a.a.a;

import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;

public class a_2 extends AppCompatEditText {
    public a_2(Context context) {
        super(context);
    }
}
