/*
 * Checks that CustomInputLayout places the collapsed floating label at the field's left padding,
 * even when the field has a left compound drawable. The phone field on EnterPhoneNumber gets a 20
 * px icon and 48 px of left padding, and then the layout is redone. The test then reads
 * TextInputLayout's private collapsingTextHelper and that helper's collapsedBounds by reflection,
 * because neither is exposed publicly.
 */
package com.soldebex.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.soldebex.app.utils.CustomInputLayout;
import com.soldebex.app.view.registration.EnterPhoneNumber;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

public class CustomInputLayoutTest extends AppTestBase {

    @Test
    public void collapsedLabelStartsAtTheFieldsLeftPaddingEvenBesideAnIcon() throws Exception {
        EnterPhoneNumber screen = Robolectric.buildActivity(EnterPhoneNumber.class).setup().get();
        EditText field = screen.findViewById(R.id.et_phone_no);
        // The layout is two parents above the edit text, not its direct parent.
        CustomInputLayout layout = (CustomInputLayout) field.getParent().getParent();
        ColorDrawable icon = new ColorDrawable(Color.GRAY);
        icon.setBounds(0, 0, 20, 20);
        field.setCompoundDrawables(icon, null, null, null);
        field.setPadding(48, field.getPaddingTop(), field.getPaddingRight(), field.getPaddingBottom());
        layout.requestLayout();
        // Runs the pending layout pass so the collapsed bounds are recomputed with the new icon
        // and padding.
        ShadowLooper.idleMainLooper();
        Field helperField = TextInputLayout.class.getDeclaredField("collapsingTextHelper");
        helperField.setAccessible(true);
        Object helper = helperField.get(layout);
        Field boundsField = helper.getClass().getDeclaredField("collapsedBounds");
        boundsField.setAccessible(true);
        // If the field's left edge is at 16, the label must start at 64: the padding alone sets
        // the position, with no extra room added for the icon.
        assertEquals(field.getLeft() + 48, ((Rect) boundsField.get(helper)).left);
    }
}
