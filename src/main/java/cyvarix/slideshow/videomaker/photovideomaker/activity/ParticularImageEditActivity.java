/*
 * The picture arrives as an ImageItem in the imagedataobject extra and is decoded at full size.
 * Each rotation replaces bitmap with a rotated copy, so turns accumulate and four taps bring the
 * picture back upright. save() writes bitmap as a JPEG at quality 95 into the cache directory,
 * stores the path in the static editedData, and returns RESULT_OK. No data Intent is set, so the
 * caller must read that field.
 */
package cyvarix.slideshow.videomaker.photovideomaker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.ImageItem;

import cyvarix.slideshow.videomaker.photovideomaker.R;

/**
 * Edits one picture: each tap on rotate turns it by 90 degrees. Done writes the result to a new
 * file and hands its path back through editedData.
 */
public class ParticularImageEditActivity extends BaseActivity {
    public static String editedData;

    public ImageView imageView;
    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_particular_image_edit);
        ImageItem item = (ImageItem) getIntent().getSerializableExtra("imagedataobject");
        bitmap = BitmapFactory.decodeFile(item.imagePath);
        imageView = findViewById(R.id.ivImage);
        imageView.setImageBitmap(bitmap);
        findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Creating the bitmap with a 90-degree matrix swaps its width and height, so
                // 4000x3000 becomes 3000x4000.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageView.setImageBitmap(bitmap);
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    public final void save() {
        // The millisecond timestamp gives each save its own file name.
        File file = new File(getCacheDir(), "edited_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        editedData = file.getAbsolutePath();
        setResult(RESULT_OK);
        finish();
    }
}
