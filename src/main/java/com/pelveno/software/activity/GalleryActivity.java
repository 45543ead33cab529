/*
 * Shows one photo taken for a task. The photo's path is looked up in the shared Bimp.tempSelectMap
 * cache using the intent extras, and a small copy is decoded through PictureUtil. The back image
 * and the back text share one listener that closes the screen.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelveno.software.util.Bimp;
import com.pelveno.software.util.PictureUtil;

/**
 * 查看已拍摄的照片
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Intent intent = getIntent();
        // The taskCode and type extras must name entries already in the cache, and ID must be a
        // valid index into that list, with 0 used when ID is absent. Otherwise a lookup returns
        // null or throws.
        String path = Bimp.tempSelectMap.get(intent.getStringExtra("taskCode"))
                .get(intent.getStringExtra("type")).get(intent.getIntExtra("ID", 0));
        ((ImageView) findViewById(R.id.gallery_image)).setImageBitmap(PictureUtil.getBitmap(path));
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.gallery_img_fanhui).setOnClickListener(back);
        findViewById(R.id.gallery_text_fanhui).setOnClickListener(back);
    }
}
