/*
 * Lists notes, each row showing the note text, or the attachment string when the text is empty,
 * and an image view only when the note has a URL of an image type. The upload URL is preferred
 * over the file URL. Rows are recycled through a ViewHolder kept in the view tag, and setNoteList
 * swaps the whole list and redraws.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.utils.AppUtils;

import java.util.ArrayList;

public class NoteAdapter extends BaseAdapter {

    private ArrayList<Note> noteList;
    private Context context;

    public NoteAdapter(Context context, ArrayList<Note> noteList) {
        this.noteList = noteList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return noteList.size();
    }

    @Override
    public Object getItem(int position) {
        return noteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row keeps the previous note's state, which is why every branch below sets
        // both text and image visibility.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.inflater_note, null, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.inflater_note_title);
            holder.imgContent = (ImageView) convertView.findViewById(R.id.inflater_note_image);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Note note = noteList.get(position);
        String actualStringToSet = note.getTextContent();

        // Empty or null text falls back to the attachment label.
        if(TextUtils.isEmpty(actualStringToSet)){
            actualStringToSet = context.getString(R.string.attachment);
        }

        holder.txtTitle.setText(actualStringToSet);

        String strUrl;
        // A non-empty upload URL wins; otherwise the file URL is used, which may itself be empty.
        if (TextUtils.isEmpty(note.getUploadUrl()))
            strUrl = note.getFileUrl();
        else
            strUrl = note.getUploadUrl();

        if(TextUtils.isEmpty(strUrl)){
            holder.imgContent.setVisibility(View.GONE);
        }else{
            String fileType = AppUtils.checkUploadedFileType(strUrl);
            // The type string from AppUtils is compared case-insensitively, so "png" and "PNG"
            // both show the image view.
            if(fileType.equalsIgnoreCase("JPG") || fileType.equalsIgnoreCase("JPEG")
                    || fileType.equalsIgnoreCase("GIF") || fileType.equalsIgnoreCase("PNG")){
                if (!TextUtils.isEmpty(strUrl)) {
                    holder.imgContent.setVisibility(View.VISIBLE);
                } else {
                    holder.imgContent.setVisibility(View.GONE);
                }
            }else{
                holder.imgContent.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Keeps the given list itself rather than a copy, then tells the attached list to redraw.
     */
    public void setNoteList(ArrayList<Note> noteList){
        this.noteList = noteList;
        notifyDataSetChanged();
    }

    static class ViewHolder{
        TextView txtTitle;
        ImageView imgContent;
    }
}
