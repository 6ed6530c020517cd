package com.soldebex.app.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Moves the collapsed floating label right by the EditText's left padding, by reaching into
 * private state of TextInputLayout through reflection.
 */
public class CustomInputLayout extends TextInputLayout {

    /**
     * A reference to the Object responsible for adjusting the floating label position.
     */
    private Object collapsingHelper;

    /**
     * The rect of the collapsed label, which we care about because we need to adjust it to take
     * into account the padding of the view.
     */
    private Rect collapsedRect;

    /**
     * The method that recalculates the label position; invoked after the collapsed rect is
     * modified.
     */
    private Method recalculateMethod;

    public CustomInputLayout(Context context) {
        this(context, null);
    }

    public CustomInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReflection();
    }

    private void initReflection() {
        try {
            Class<TextInputLayout> tilClass = TextInputLayout.class;
            // The field "collapsingTextHelper" and the members looked up below must exist in the
            // library build in use. If any lookup fails, all three fields are set to null and the
            // view behaves like a plain TextInputLayout.
            Field helperField = tilClass.getDeclaredField("collapsingTextHelper");
            helperField.setAccessible(true);

            collapsingHelper = helperField.get(this);

            Field collapsedField = collapsingHelper.getClass().getDeclaredField("collapsedBounds");
            collapsedField.setAccessible(true);
            collapsedRect = (Rect) collapsedField.get(collapsingHelper);

            recalculateMethod = collapsingHelper.getClass().getDeclaredMethod("recalculate");
        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException e) {
            collapsingHelper = null;
            collapsedRect = null;
            recalculateMethod = null;
            e.printStackTrace();
        }
    }

    private void updateCollapsedBounds() {
        if (collapsingHelper == null) return;
        try {
            // This requires an EditText child, because getEditText returns null when there is
            // none.
            collapsedRect.left = getEditText().getLeft() + getEditText().getPaddingLeft();
            recalculateMethod.invoke(collapsingHelper);
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after super.onLayout so the EditText's position is final and the superclass
        // has already computed its bounds, which are adjusted here rather than overwritten later.
        updateCollapsedBounds();
    }
}
