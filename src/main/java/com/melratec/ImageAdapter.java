/*
 * Fills a grid with one ImageView per Game in the list it is given, and loads each game's thumb
 * asynchronously through Ion. New cells are inflated from the layout resource it receives, and
 * recycled cells are reused. The list is held by reference, so anything that changes it must call
 * notifyDataSetChanged.
 */
package com.melratec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * The grid's adapter: one cell of the given layout (an ImageView) a game, showing its thumb.
 */
public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Game> mGames;
    private int mLayout;

    public ImageAdapter(Context c, ArrayList<Game> games, int layout) {
        mContext = c;
        mGames = games;
        mLayout = layout;
    }

    @Override
    public int getCount() {
        return mGames.size();
    }

    @Override
    public Object getItem(int position) {
        return mGames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The cast requires the layout's root view to be an ImageView.
            imageView = (ImageView) LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        // A reused cell starts a fresh request for the thumb at this position.
        Ion.with(imageView).load(mGames.get(position).thumb);
        return imageView;
    }
}
