/*
 * Rows are inflated once and recycled through a ContentHolder tag. addDate prepends notes to the
 * same list, so the preview always shows the first four entries, with the newest additions first.
 */
package com.sydefen.babyinpalm.common.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.entity.Notes;

import java.util.List;

/**
 * Short list of comment previews (name and text, the first four), backed directly by the list passed in.
 */
public class NotesAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the caller's list itself, not a copy: addDate's addAll changes it for the caller
     * too, and changes made outside show here.
     */
    private List<Notes> notesList;

    public NotesAdapter(Context context,List<Notes> notesList){
        this.inflater=LayoutInflater.from(context);
        this.context=context;
        this.notesList=notesList;
    }
    @Override
    public int getCount() {
        // a preview of at most four notes, the rows that getView fills
        return Math.min(this.notesList.size(), 4);
    }
    /**
     * Prepends, so added notes take the first preview slots. For example, with three notes and two
     * added, the rows show the two new ones and then the first two old ones. It does not call
     * notifyDataSetChanged, so the view refreshes only when that is called.
     */
    public void addDate(List<Notes> notes){
        if(notesList==null){
            this.notesList=notes;
        }else{
            this.notesList.addAll(0,notes);
        }

    }
    @Override
    public Object getItem(int position) {
        return this.notesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder contentHolder=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.notes_layout,null);
            contentHolder=new ContentHolder(convertView);
            convertView.setTag(contentHolder);
        }else{
            contentHolder=(ContentHolder)convertView.getTag();
        }
        // Always true for positions the list view requests, since getCount caps the rows at four
        // (positions 0 to 3).
        if(position<=3){
            Notes notes=notesList.get(position);
            contentHolder.name.setText(notes.getUser().getName());
            contentHolder.content.setText(notes.getContent());
        }
        return convertView;
    }
    private class ContentHolder{
        TextView name;
        TextView content;
        ContentHolder(View v){
            name=(TextView)v.findViewById(R.id.note_name);
            content=(TextView)v.findViewById(R.id.note_content);
        }
    }
}
