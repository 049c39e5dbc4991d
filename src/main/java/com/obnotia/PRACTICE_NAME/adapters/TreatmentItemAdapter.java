/*
 * Builds one row per appointment treatment, each with its name, a button wired to the hosting
 * activity's appointment listener, and a nested list of its notes. Every note becomes its own
 * inflated row with a title, translated for Spanish locales, and HTML-rendered content, tagged
 * with its note id. Treatments with a positive id also get a trailing "add note" row tagged 0 that
 * shares the note listener. The context must be a TreatmentNotes activity, because both listeners
 * are read from it by casting.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.TreatmentNotes;
import com.obnotia.PRACTICE_NAME.items.AptTreatmentItem;
import com.obnotia.PRACTICE_NAME.items.AptTreatmentNote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TreatmentItemAdapter extends ArrayAdapter<AptTreatmentItem> {
	public static final String tag = "TreatmentItemAdapter";
	Activity context;
	
	private Calendar cal;
	
	public TreatmentItemAdapter(Activity context,
			ArrayList<AptTreatmentItem> objects) {
		super(context, R.layout.treatment_item, objects);
		cal = Calendar.getInstance();
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		AptTreatmentItem i = (AptTreatmentItem)getItem(position);
		
		LayoutInflater item = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated fresh on every call and convertView is not reused, so notesList
		// starts empty and notes are never added twice to one view.
		View view = item.inflate(R.layout.treatment_item, null);
		
		cal.setTimeInMillis((long)(i.getAptTime()*1000));
		
		TextView title = (TextView)view.findViewById(R.id.treatmentItemTitle);
		title.setText(i.getName());
		LinearLayout common = (LinearLayout)view.findViewById(R.id.btnApt);
		// This cast throws ClassCastException if the adapter was built with any other Activity
		// type.
		common.setOnClickListener(((TreatmentNotes)context).aptButtonListener);
		
		LinearLayout notesList = (LinearLayout)view.findViewById(R.id.notesList);
		
		// notes
		for(int j = 0; j < i.getNotes().size(); j++){
			View noteView = item.inflate(R.layout.treatment_note_item, null);
			
			// Only the language code is checked, so any Spanish locale, such as es-MX or es-ES,
			// triggers translation; the locale is read again for each note.
			Locale locale = context.getResources().getConfiguration().locale;
			String title1 = ((AptTreatmentNote)i.getNotes().get(j)).getName();
			if ( locale.getLanguage().equalsIgnoreCase("es") )
				title1 = convert(title1);
			TextView noteTitle = (TextView)noteView.findViewById(R.id.treatmentNoteTitle);
			noteTitle.setText(title1);
			TextView noteContent = (TextView)noteView.findViewById(R.id.treatmentNoteContent);
			// Content is parsed as HTML, so markup in a note shows as formatting instead of raw
			// tags.
			noteContent.setText(Html.fromHtml(((AptTreatmentNote)i.getNotes().get(j)).getContent()));
			// The tag passes the note id to noteButtonListener, which this adapter shares with the
			// add-note row below.
			noteView.setTag(((AptTreatmentNote)i.getNotes().get(j)).getAptTreatmentNoteID());
			
			noteView.setOnClickListener(((TreatmentNotes)context).noteButtonListener);
			
			notesList.addView(noteView);
		}
		
		// add notes
		if (i.getAptTreatmentID() > 0){
			// add text "add note"
		View addNote = item.inflate(R.layout.treatment_note_item, null);
		TextView addNoteTitle = (TextView)addNote.findViewById(R.id.treatmentNoteTitle);
			addNoteTitle.setText(" "+context.getResources().getString(R.string.add_note));
			// Extra top (40) and bottom (30) padding, in pixels, sets this row apart from the
			// notes above while keeping the layout's left and right padding.
			addNote.setPadding(addNote.getPaddingLeft(), 40, addNote.getPaddingRight(), 30);
		
		TextView addNoteContent = (TextView)addNote.findViewById(R.id.treatmentNoteContent);
		// GONE hides the content view and frees its space, leaving just the label.
		addNoteContent.setVisibility(View.GONE);
		// Tag 0 is what the shared listener receives from this row, in place of an existing note's
		// id.
		addNote.setTag(0);
		
			addNote.setOnClickListener(((TreatmentNotes)context).noteButtonListener);
		
		notesList.addView(addNote);
		}
		
		return view;
		
	}
	
	// Translates known note titles only
	private String convert ( String title )
{		
		// Known titles are matched in order, ignoring case, against their string resources and
		// swapped for the matching _es resource; for example, a title equal to tdt_before in any
		// case returns tdt_before_es, and an unmatched title comes back unchanged.
		if ( title.equalsIgnoreCase( context.getResources().getString(R.string.tdt_general_desc)) )
			return context.getResources().getString(R.string.tdt_general_desc_es);
		else if ( title.equalsIgnoreCase( context.getResources().getString(R.string.tdt_before)) )
			return context.getResources().getString(R.string.tdt_before_es);
		else if ( title.equalsIgnoreCase( context.getResources().getString(R.string.tdt_after)) )
			return context.getResources().getString(R.string.tdt_after_es);
		else if ( title.equalsIgnoreCase( context.getResources().getString(R.string.tdt_pain)) )
			return context.getResources().getString(R.string.tdt_pain_es);
		else if ( title.equalsIgnoreCase( context.getResources().getString(R.string.tdt_care)) )
			return context.getResources().getString(R.string.tdt_care_es);
		else if ( title.equalsIgnoreCase( context.getResources().getString(R.string.tdt_avoid)) )
			return context.getResources().getString(R.string.tdt_avoid_es);
		else
		return title;
	
	
}
}
