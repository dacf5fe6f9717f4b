/*
 * Creates a bubble view from a layout and a handle view drawn with an inset drawable for a fast
 * scroller, and measures an offset between the two. b(ViewGroup) and a(ViewGroup) store their
 * views in fields that d(), a() and b() read later, so both must run first or those fields are
 * still null.
 */
package com.futuremind.recyclerviewfastscroll.a;

import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class b_2 extends c {

    private View bubble;
    private View handle;

    @Override
    public View b(ViewGroup parentView) {
        // attachToRoot is false, so parentView only supplies layout params and the caller must add
        // the returned view itself.
        bubble = LayoutInflater.from(e()).inflate(
                com.futuremind.recyclerviewfastscroll.a_2.e.fastscroll__default_bubble, parentView, false);
        return bubble;
    }

    @Override
    public View a(ViewGroup parentView) {
        handle = new View(e());

        // Only one axis gets the inset: horizontal when f().a() is true, vertical otherwise, with
        // the other axis left at 0.
        int insetHorizontal = !f().a() ? 0 : e().getResources()
                .getDimensionPixelSize(com.futuremind.recyclerviewfastscroll.a_2.c.fastscroll__handle_inset);
        int insetVertical = f().a() ? 0 : e().getResources()
                .getDimensionPixelSize(com.futuremind.recyclerviewfastscroll.a_2.c.fastscroll__handle_inset);

        InsetDrawable inset = new InsetDrawable(ContextCompat.getDrawable(e(),
                com.futuremind.recyclerviewfastscroll.a_2.d.fastscroll__default_handle),
                insetHorizontal, insetVertical, insetHorizontal, insetVertical);
        com.futuremind.recyclerviewfastscroll.d.a(handle, inset);
        // Width and height swap with f().a(): true gives clickable width by handle height, and
        // false gives the reverse.
        int width = f().a() ? e().getResources().getDimensionPixelSize(
                com.futuremind.recyclerviewfastscroll.a_2.c.fastscroll__handle_clickable_width) : e().getResources().getDimensionPixelSize(com.futuremind.recyclerviewfastscroll.a_2.c.fastscroll__handle_height);
        int height = f().a() ? e().getResources().getDimensionPixelSize(
                com.futuremind.recyclerviewfastscroll.a_2.c.fastscroll__handle_height) : e().getResources().getDimensionPixelSize(com.futuremind.recyclerviewfastscroll.a_2.c.fastscroll__handle_clickable_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        handle.setLayoutParams(params);
        return handle;
    }

    @Override
    protected d d() {
        return new a_2(new e.b_2(bubble).a(1f).b(1f).a());
    }

    @Override
    protected d c() {
        return null;
    }

    @Override
    public TextView a() {
        // Throws ClassCastException unless the root of the inflated bubble layout is a TextView.
        return (TextView) bubble;
    }

    @Override
    public int b() {
        // Halves the handle's size along the axis chosen by f().a() and subtracts the bubble's
        // size on that axis. For example, a 41 px handle and a 100 px bubble give 20.5 - 100 =
        // -79.5, which the cast truncates toward zero to -79.
        return (int) (f().a()
                ? (handle.getHeight() / 2f) - bubble.getHeight()
                : (handle.getWidth() / 2f) - bubble.getWidth());
    }
}
