// Stand-in for the LoadingDrawable library (loading.ui, a widget, not rebuilt) under the obfuscated
// name the app also uses (b.a.a.a.a_2 = loading.ui.drawable.base.LoadingDrawable).
package b.a.a.a;

import loading.ui.drawable.base.LoadingDrawable;
import loading.ui.drawable.base.render.type.basic.LoadingRenderer;

public class a_2 extends LoadingDrawable {

    public a_2(LoadingRenderer renderer) {
        super(renderer);
    }
}
