/*
 * Applies one of ten Roboto styles, read from the app's packaged assets under fonts/, to a single
 * widget together with a text size the caller gives. Every public method follows the same three
 * steps: build a Typeface from the Context's AssetManager, store it in the static field of the
 * same name, then set that Typeface and the size on the widget passed in. The overloads differ
 * only in the widget's declared type, with ten style methods for each of twelve widget types.
 * Callers pick a style by method name, and the compiler picks the overload from the argument's
 * static type. No call order is required, since each method loads its own font.
 */
package com.melrenex.drappointmentgermanlite.assets;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.vendors.autocomp.AccountAutoCompleteEditText;

public class AssetsObject {
	/**
	 * One slot per style, shared by every overload of that style across all widget types. Each
	 * slot is null until a method of its style runs, and afterwards holds the Typeface made by the
	 * latest such call. Every call overwrites the slot with a new object rather than reusing the
	 * stored one. Within this class a slot is read only on the line right after it is written, so
	 * nothing here depends on an earlier value. Because the slots are static and package-private,
	 * other classes in this package can see them, and they last as long as the class stays loaded.
	 */
	static Typeface regular, italic, bold, boldItalic, light, lightItalic, medium, mediumItalic, thin,
	thinItalic;
	
	/**
	 * Regular style for a TextView. Button, EditText and AutoCompleteTextView derive from TextView
	 * on Android, so they could be passed here, but Java binds a call to the most specific
	 * applicable overload. A CheckBox argument matches the TextView, Button and CheckBox versions
	 * and binds to the CheckBox one. All of these do the same work, so which one is chosen does
	 * not change the result.
	 */
	public static void regular (Context c, TextView tv, float size) {
		// createFromAsset opens and parses the file through the Context's AssetManager on every
		// call. The path is relative to the assets root, so the file must be packaged as
		// assets/fonts/Roboto-Regular.ttf. If it is missing or unreadable the platform throws a
		// RuntimeException, and neither the field nor the widget changes. A null Context fails
		// here with a NullPointerException before anything is stored.
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		// The field is assigned before the widget is touched. If the widget is null, the new
		// Typeface is already stored in regular when the NullPointerException is thrown here.
		tv.setTypeface(regular);
		// With a single float argument, Android's setTextSize treats size as scaled pixels, so the
		// result follows the user's font-scale setting. For example, 16 at density 2.0 and font
		// scale 1.0 gives 32 px, and at font scale 1.3 it gives 41.6 px. The value goes to the
		// widget as given, with no range check in this class.
		tv.setTextSize(size);
		
	}
	
	/**
	 * Italic comes from its own file rather than from Typeface.create with an ITALIC style. The
	 * one-argument setTypeface uses the face as is, so the slant comes from the Roboto-Italic.ttf
	 * glyphs, not from skewing the regular face.
	 */
	public static void italic (Context c, TextView tv, float size) {
		// Overwrites italic even if another italic call stored one earlier; the previous object is
		// simply dropped from the slot.
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		tv.setTypeface(italic);
		tv.setTextSize(size);
	}
	
	/**
	 * Bold weight also comes from its own file. The one-argument setTypeface applies no fake-bold,
	 * which the two-argument form with a style flag can add when a face lacks that style.
	 */
	public static void bold (Context c, TextView tv, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		tv.setTypeface(bold);
		tv.setTextSize(size);
	}
	
	public static void boldItalic (Context c, TextView tv, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		tv.setTypeface(boldItalic);
		tv.setTextSize(size);
	}
	
	public static void light (Context c, TextView tv, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		tv.setTypeface(light);
		tv.setTextSize(size);
	}
	
	public static void lightItalic (Context c, TextView tv, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		tv.setTypeface(lightItalic);
		tv.setTextSize(size);
	}
	
	public static void medium (Context c, TextView tv, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		tv.setTypeface(medium);
		tv.setTextSize(size);
	}
	
	/**
	 * Medium and medium italic sit between regular and bold in weight; like the others, they are
	 * chosen only by file name, not by numeric weight.
	 */
	public static void mediumItalic (Context c, TextView tv, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		tv.setTypeface(mediumItalic);
		tv.setTextSize(size);
	}
	
	public static void thin (Context c, TextView tv, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		tv.setTypeface(thin);
		tv.setTextSize(size);
	}
	
	/**
	 * Last style of the TextView group. Each of the twelve groups repeats this order, regular
	 * through thinItalic, and each method pairs with the field of its own name.
	 */
	public static void thinItalic (Context c, TextView tv, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		tv.setTypeface(thinItalic);
		tv.setTextSize(size);
	}
	
	/**
	 * CheckBox group. setTypeface and setTextSize change only the label text; the check mark is a
	 * separate button drawable and keeps its size whatever size is given.
	 */
	public static void regular (Context c, CheckBox cb, float size) {
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		cb.setTypeface(regular);
		cb.setTextSize(size);
		
	}
	
	public static void italic (Context c, CheckBox cb, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		cb.setTypeface(italic);
		cb.setTextSize(size);
	}
	
	/**
	 * bold is replaced here even if a TextView overload loaded the same file just before. Widgets
	 * styled by separate calls therefore hold distinct Typeface objects with the same content.
	 */
	public static void bold (Context c, CheckBox cb, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		cb.setTypeface(bold);
		cb.setTextSize(size);
	}
	
	public static void boldItalic (Context c, CheckBox cb, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		cb.setTypeface(boldItalic);
		cb.setTextSize(size);
	}
	
	public static void light (Context c, CheckBox cb, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		cb.setTypeface(light);
		cb.setTextSize(size);
	}
	
	public static void lightItalic (Context c, CheckBox cb, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		cb.setTypeface(lightItalic);
		cb.setTextSize(size);
	}
	
	public static void medium (Context c, CheckBox cb, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		cb.setTypeface(medium);
		cb.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, CheckBox cb, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		cb.setTypeface(mediumItalic);
		cb.setTextSize(size);
	}
	
	public static void thin (Context c, CheckBox cb, float size) {
		// A missing Roboto-Thin.ttf makes createFromAsset throw, so the CheckBox keeps its earlier
		// typeface and size.
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		cb.setTypeface(thin);
		cb.setTextSize(size);
	}
	
	public static void thinItalic (Context c, CheckBox cb, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		cb.setTypeface(thinItalic);
		cb.setTextSize(size);
	}
	
	/**
	 * Button group. The typeface replaces any font the theme gave the button's text. Because
	 * setTextSize asks for a new layout, a larger size can change the button's measured height on
	 * the next layout pass.
	 */
	public static void regular (Context c, Button btn, float size) {
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		btn.setTypeface(regular);
		btn.setTextSize(size);
		
	}
	
	public static void italic (Context c, Button btn, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		btn.setTypeface(italic);
		btn.setTextSize(size);
	}
	
	/**
	 * Same path and slot as the other bold overloads, so a bold Button and a bold TextView styled
	 * one after the other leave bold pointing at the Button's copy.
	 */
	public static void bold (Context c, Button btn, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		btn.setTypeface(bold);
		btn.setTextSize(size);
	}
	
	public static void boldItalic (Context c, Button btn, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		btn.setTypeface(boldItalic);
		btn.setTextSize(size);
	}
	
	public static void light (Context c, Button btn, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		btn.setTypeface(light);
		btn.setTextSize(size);
	}
	
	public static void lightItalic (Context c, Button btn, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		btn.setTypeface(lightItalic);
		btn.setTextSize(size);
	}
	
	public static void medium (Context c, Button btn, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		btn.setTypeface(medium);
		btn.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, Button btn, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		btn.setTypeface(mediumItalic);
		btn.setTextSize(size);
	}
	
	public static void thin (Context c, Button btn, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		btn.setTypeface(thin);
		btn.setTextSize(size);
	}
	
	public static void thinItalic (Context c, Button btn, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		btn.setTypeface(thinItalic);
		btn.setTextSize(size);
	}
	
	/**
	 * EditText group. The typeface and size apply to both typed text and the hint, since the
	 * widget draws both with its one text paint.
	 */
	public static void regular (Context c, EditText et, float size) {
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		et.setTypeface(regular);
		et.setTextSize(size);
		
	}
	
	public static void italic (Context c, EditText et, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		et.setTypeface(italic);
		et.setTextSize(size);
	}
	
	public static void bold (Context c, EditText et, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		et.setTypeface(bold);
		et.setTextSize(size);
	}
	
	public static void boldItalic (Context c, EditText et, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		et.setTypeface(boldItalic);
		et.setTextSize(size);
	}
	
	/**
	 * Only the typeface is swapped; the typed text, the cursor position and the input type stay as
	 * they were.
	 */
	public static void light (Context c, EditText et, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		et.setTypeface(light);
		et.setTextSize(size);
	}
	
	public static void lightItalic (Context c, EditText et, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		et.setTypeface(lightItalic);
		et.setTextSize(size);
	}
	
	public static void medium (Context c, EditText et, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		et.setTypeface(medium);
		et.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, EditText et, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		et.setTypeface(mediumItalic);
		et.setTextSize(size);
	}
	
	public static void thin (Context c, EditText et, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		et.setTypeface(thin);
		et.setTextSize(size);
	}
	
	public static void thinItalic (Context c, EditText et, float size) {
		// As in every method, the asset is read before the widget is used, so a failure here
		// leaves the EditText as it was.
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		et.setTypeface(thinItalic);
		et.setTextSize(size);
	}
	
	/**
	 * RadioButton group. As with CheckBox, only the label changes; the checked state and
	 * membership in a RadioGroup are not touched.
	 */
	public static void regular (Context c, RadioButton rb, float size) {
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		rb.setTypeface(regular);
		rb.setTextSize(size);
		
	}
	
	public static void italic (Context c, RadioButton rb, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		rb.setTypeface(italic);
		rb.setTextSize(size);
	}
	
	public static void bold (Context c, RadioButton rb, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		rb.setTypeface(bold);
		rb.setTextSize(size);
	}
	
	public static void boldItalic (Context c, RadioButton rb, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		rb.setTypeface(boldItalic);
		rb.setTextSize(size);
	}
	
	public static void light (Context c, RadioButton rb, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		rb.setTypeface(light);
		rb.setTextSize(size);
	}
	
	public static void lightItalic (Context c, RadioButton rb, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		rb.setTypeface(lightItalic);
		rb.setTextSize(size);
	}
	
	public static void medium (Context c, RadioButton rb, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		rb.setTypeface(medium);
		rb.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, RadioButton rb, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		rb.setTypeface(mediumItalic);
		rb.setTextSize(size);
	}
	
	public static void thin (Context c, RadioButton rb, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		rb.setTypeface(thin);
		rb.setTextSize(size);
	}
	
	public static void thinItalic (Context c, RadioButton rb, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		rb.setTypeface(thinItalic);
		rb.setTextSize(size);
	}
	
	/**
	 * AutoCompleteTextView group. Only the field's own text is styled. Rows of the drop-down list
	 * are views built by its adapter, which these calls do not reach.
	 */
	public static void regular (Context c, AutoCompleteTextView actv, float size) {
		// AutoCompleteTextView derives from EditText, so it could also bind to the EditText
		// overload. Java chooses this one because it is more specific, and the effect is the same.
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		actv.setTypeface(regular);
		actv.setTextSize(size);
		
	}
	
	public static void italic (Context c, AutoCompleteTextView actv, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		actv.setTypeface(italic);
		actv.setTextSize(size);
	}
	
	public static void bold (Context c, AutoCompleteTextView actv, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		actv.setTypeface(bold);
		actv.setTextSize(size);
	}
	
	public static void boldItalic (Context c, AutoCompleteTextView actv, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		actv.setTypeface(boldItalic);
		actv.setTextSize(size);
	}
	
	public static void light (Context c, AutoCompleteTextView actv, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		actv.setTypeface(light);
		actv.setTextSize(size);
	}
	
	public static void lightItalic (Context c, AutoCompleteTextView actv, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		actv.setTypeface(lightItalic);
		actv.setTextSize(size);
	}
	
	public static void medium (Context c, AutoCompleteTextView actv, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		actv.setTypeface(medium);
		actv.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, AutoCompleteTextView actv, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		actv.setTypeface(mediumItalic);
		actv.setTextSize(size);
	}
	
	public static void thin (Context c, AutoCompleteTextView actv, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		actv.setTypeface(thin);
		actv.setTextSize(size);
	}
	
	public static void thinItalic (Context c, AutoCompleteTextView actv, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		actv.setTypeface(thinItalic);
		actv.setTextSize(size);
	}
	
	/**
	 * From here on, the overloads take widget types from the materialdesignlibs package and from
	 * vendors.autocomp. This file shows only that each type offers setTypeface(Typeface) and
	 * setTextSize(float), so the unit and effect of size depend on those classes. The types are
	 * written with full names because android.widget types with the same simple names are
	 * imported.
	 */
	public static void regular (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		// Writes the same regular slot as the android.widget overloads, so calls on either kind of
		// widget overwrite each other's stored Typeface.
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		tv.setTypeface(regular);
		tv.setTextSize(size);
		
	}
	
	public static void italic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		tv.setTypeface(italic);
		tv.setTextSize(size);
	}
	
	public static void bold (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		tv.setTypeface(bold);
		tv.setTextSize(size);
	}
	
	public static void boldItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		tv.setTypeface(boldItalic);
		tv.setTextSize(size);
	}
	
	public static void light (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		tv.setTypeface(light);
		tv.setTextSize(size);
	}
	
	public static void lightItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		tv.setTypeface(lightItalic);
		tv.setTextSize(size);
	}
	
	public static void medium (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		tv.setTypeface(medium);
		tv.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		tv.setTypeface(mediumItalic);
		tv.setTextSize(size);
	}
	
	public static void thin (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		tv.setTypeface(thin);
		tv.setTextSize(size);
	}
	
	public static void thinItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.TextView tv, float size) {
		// Same file and slot as the other thinItalic methods; only the receiver type differs.
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		tv.setTypeface(thinItalic);
		tv.setTextSize(size);
	}
	
	/**
	 * Material CheckBox group, with the same load, store, apply order. A missing font file throws
	 * before the field or the widget changes.
	 */
	public static void regular (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		cb.setTypeface(regular);
		cb.setTextSize(size);
		
	}
	
	public static void italic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		cb.setTypeface(italic);
		cb.setTextSize(size);
	}
	
	public static void bold (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		cb.setTypeface(bold);
		cb.setTextSize(size);
	}
	
	public static void boldItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		cb.setTypeface(boldItalic);
		cb.setTextSize(size);
	}
	
	public static void light (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		cb.setTypeface(light);
		cb.setTextSize(size);
	}
	
	public static void lightItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		cb.setTypeface(lightItalic);
		cb.setTextSize(size);
	}
	
	public static void medium (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		cb.setTypeface(medium);
		cb.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		cb.setTypeface(mediumItalic);
		cb.setTextSize(size);
	}
	
	public static void thin (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		cb.setTypeface(thin);
		cb.setTextSize(size);
	}
	
	public static void thinItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox cb, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		cb.setTypeface(thinItalic);
		cb.setTextSize(size);
	}
	
	/**
	 * Material Button group. If this type derived from a class accepted earlier, a call would
	 * still bind here, because Java prefers the overload whose parameter type is most specific for
	 * the argument's declared type.
	 */
	public static void regular (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		btn.setTypeface(regular);
		btn.setTextSize(size);
		
	}
	
	public static void italic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		btn.setTypeface(italic);
		btn.setTextSize(size);
	}
	
	public static void bold (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		btn.setTypeface(bold);
		btn.setTextSize(size);
	}
	
	public static void boldItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		btn.setTypeface(boldItalic);
		btn.setTextSize(size);
	}
	
	public static void light (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		btn.setTypeface(light);
		btn.setTextSize(size);
	}
	
	public static void lightItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		btn.setTypeface(lightItalic);
		btn.setTextSize(size);
	}
	
	public static void medium (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		btn.setTypeface(medium);
		btn.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		btn.setTypeface(mediumItalic);
		btn.setTextSize(size);
	}
	
	public static void thin (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		btn.setTypeface(thin);
		btn.setTextSize(size);
	}
	
	public static void thinItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.Button btn, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		btn.setTypeface(thinItalic);
		btn.setTextSize(size);
	}
	
	/**
	 * Material EditText group. The Context serves only as the source of the AssetManager; neither
	 * it nor the widget is kept after the call.
	 */
	public static void regular (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		// Each call parses the font file again, so styling many fields in a loop reads the asset
		// once per field.
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		et.setTypeface(regular);
		et.setTextSize(size);
		
	}
	
	public static void italic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		et.setTypeface(italic);
		et.setTextSize(size);
	}
	
	public static void bold (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		et.setTypeface(bold);
		et.setTextSize(size);
	}
	
	public static void boldItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		et.setTypeface(boldItalic);
		et.setTextSize(size);
	}
	
	public static void light (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		et.setTypeface(light);
		et.setTextSize(size);
	}
	
	public static void lightItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		et.setTypeface(lightItalic);
		et.setTextSize(size);
	}
	
	public static void medium (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		et.setTypeface(medium);
		et.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		et.setTypeface(mediumItalic);
		et.setTextSize(size);
	}
	
	public static void thin (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		et.setTypeface(thin);
		et.setTextSize(size);
	}
	
	public static void thinItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.EditText et, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		et.setTypeface(thinItalic);
		et.setTextSize(size);
	}
	
	/**
	 * Material RadioButton group, mirroring the android.widget RadioButton overloads step for
	 * step.
	 */
	public static void regular (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		rb.setTypeface(regular);
		rb.setTextSize(size);
		
	}
	
	public static void italic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		rb.setTypeface(italic);
		rb.setTextSize(size);
	}
	
	public static void bold (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		rb.setTypeface(bold);
		rb.setTextSize(size);
	}
	
	public static void boldItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		rb.setTypeface(boldItalic);
		rb.setTextSize(size);
	}
	
	public static void light (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		rb.setTypeface(light);
		rb.setTextSize(size);
	}
	
	public static void lightItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		rb.setTypeface(lightItalic);
		rb.setTextSize(size);
	}
	
	public static void medium (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		rb.setTypeface(medium);
		rb.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		rb.setTypeface(mediumItalic);
		rb.setTextSize(size);
	}
	
	public static void thin (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		rb.setTypeface(thin);
		rb.setTextSize(size);
	}
	
	public static void thinItalic (Context c, com.melrenex.materialdesignlibs.vendors.material.widget.RadioButton rb, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		rb.setTypeface(thinItalic);
		rb.setTextSize(size);
	}
	
	/**
	 * Group for the autocomplete field from vendors.autocomp, the only non-platform type imported
	 * by name. It writes the same ten slots as the other groups.
	 */
	public static void regular (Context c, AccountAutoCompleteEditText acet, float size) {
		// A null acet still lets this line load and store the font before the next line throws.
		regular = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
		acet.setTypeface(regular);
		acet.setTextSize(size);
		
	}
	
	public static void italic (Context c, AccountAutoCompleteEditText acet, float size) {
		italic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Italic.ttf");
		acet.setTypeface(italic);
		acet.setTextSize(size);
	}
	
	public static void bold (Context c, AccountAutoCompleteEditText acet, float size) {
		bold = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
		acet.setTypeface(bold);
		acet.setTextSize(size);
	}
	
	public static void boldItalic (Context c, AccountAutoCompleteEditText acet, float size) {
		boldItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		acet.setTypeface(boldItalic);
		acet.setTextSize(size);
	}
	
	public static void light (Context c, AccountAutoCompleteEditText acet, float size) {
		light = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
		acet.setTypeface(light);
		acet.setTextSize(size);
	}
	
	public static void lightItalic (Context c, AccountAutoCompleteEditText acet, float size) {
		lightItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-LightItalic.ttf");
		acet.setTypeface(lightItalic);
		acet.setTextSize(size);
	}
	
	public static void medium (Context c, AccountAutoCompleteEditText acet, float size) {
		medium = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
		acet.setTypeface(medium);
		acet.setTextSize(size);
	}
	
	public static void mediumItalic (Context c, AccountAutoCompleteEditText acet, float size) {
		mediumItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-MediumItalic.ttf");
		acet.setTypeface(mediumItalic);
		acet.setTextSize(size);
	}
	
	public static void thin (Context c, AccountAutoCompleteEditText acet, float size) {
		thin = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Thin.ttf");
		acet.setTypeface(thin);
		acet.setTextSize(size);
	}
	
	/**
	 * Final overload. After it runs, thinItalic holds the Typeface now on this field until any
	 * other thinItalic method replaces it.
	 */
	public static void thinItalic (Context c, AccountAutoCompleteEditText acet, float size) {
		thinItalic = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-ThinItalic.ttf");
		acet.setTypeface(thinItalic);
		acet.setTextSize(size);
	}
}
