/*
 * Turns typed text into a transparent bitmap and hands it back through a static field, since the
 * reply intent carries no data. The caller reads textEffectType after RESULT_OK; Cancel finishes
 * with no result and leaves the field as it was.
 */
package world.newapp.kiaraadvaniapp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import world.newapp.kiaraadvaniapp.R;

/**
 * A text field; Done draws the typed text on a transparent bitmap, keeps it in textEffectType and
 * answers RESULT_OK.
 */
public class TextEffectActivity extends Activity implements View.OnClickListener {

    /**
     * Keeps the last rendered text until the next Done replaces it.
     */
    public static Bitmap textEffectType;

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_effect);
        editText = findViewById(R.id.editText);
        findViewById(R.id.imgCancel).setOnClickListener(this);
        findViewById(R.id.imgSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgCancel) {
            finish();
            return;
        }
        String text = editText.getText().toString();
        // Empty text would measure 0 wide, and createBitmap refuses a zero width.
        if (text.isEmpty()) {
            Toast.makeText(this, "Please type some text", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // 48 dp in pixels: at density 2 the text size is 96 px and the bitmap 128 px high.
        float size = 48 * getResources().getDisplayMetrics().density;
        paint.setTextSize(size);
        // One text size above the baseline and a third below leaves room for any descender.
        textEffectType = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)), (int) (size * 4 / 3),
                Bitmap.Config.ARGB_8888);
        // The baseline sits at y = size and the text starts at the left edge, with the bitmap
        // exactly as wide as measureText reports.
        new Canvas(textEffectType).drawText(text, 0, size, paint);
        setResult(RESULT_OK);
        finish();
    }
}
