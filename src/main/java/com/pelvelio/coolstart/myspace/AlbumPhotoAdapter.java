/*
 * Shows up to eight photos as square image cells in a list or grid. The constructor copies at most
 * eight photos into a fixed array. getView fills each cell: a photo slot loads its image from a
 * URL built from userId, the medium size pattern value and the photo name, and an empty slot gets
 * a drawn white rounded square. Every cell is sized photoWidth by photoWidth.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Photo;
import com.pelvelio.coolstart.compment.RoundImageView;

import java.util.List;

public class AlbumPhotoAdapter extends BaseAdapter {

    private App context;
    /**
     * Always length 8, so getCount returns 8 even when fewer photos were given; the unused slots
     * stay null and show as blank cells.
     */
    private Photo[] photos;
    @ViewById(R.id.photo)
    private RoundImageView photoView;
    private int photoWidth;
    private String userId;

    @Override
    public int getCount() {
        return photos.length;
    }

    @Override
    public Object getItem(int index) {
        return photos[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    public AlbumPhotoAdapter(Context context, int width, List<Photo> photos,String userId) {
        this.context = (App) context;
        // For example, a list of three photos fills slots 0 to 2 and leaves 3 to 7 null; a list of
        // twelve keeps only the first eight.
        this.photos = new Photo[8];
        for (int i = 0; i < 8 && i < photos.size(); i++) {
            this.photos[i] = photos.get(i);
        }
        this.photoWidth = width;
        this.userId=userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cool_space_photo, parent, false);
        }
        // Runs for recycled views too, because photoView must point at this row's image view and
        // not at the last row drawn.
        ViewUtils.inject(view, this);

        Photo photo = (Photo) this.getItem(position);
        if (photo != null) {
            try {
                String url="http://www.app-server.example/facade/"+userId+"/dynamic/"+ ImagePattern.Dynamic.M.getValue()+"/"+photo.getName();
                context.getBitmapUtils().display(photoView,url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // The blank cell is a photoWidth square filled with a white rounded rectangle of
            // corner radius 20, so it matches the shape of a photo cell.
            Bitmap bitmap = Bitmap.createBitmap(photoWidth, photoWidth, Bitmap.Config.ARGB_8888); // 选择空白背景
            RectF rectF = new RectF(0, 0, photoWidth, photoWidth);
            int r = 20;
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(context.getResources().getColor(R.color.cool_white));
            canvas.drawRoundRect(rectF, r, r, paint);
            photoView.setImageBitmap(bitmap);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = photoWidth;
        params.height = photoWidth;
        view.setLayoutParams(params);
        return view;
    }

}
