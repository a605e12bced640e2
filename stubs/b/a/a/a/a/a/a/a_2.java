// Stand-in for the LoadingDrawable library (loading.ui, a widget, not rebuilt) under the obfuscated
// name the app also uses (b.a.a.a.a.a.a.a_2 = LoadingRenderer, a(long) = setDuration(long)).
package b.a.a.a.a.a.a;

import android.content.Context;

import loading.ui.drawable.base.render.type.basic.LoadingRenderer;

public class a_2 extends LoadingRenderer {

    public a_2(Context context) {
        super(context);
    }

    public void a(long duration) {
        setDuration(duration);
    }
}
