/*
 * Shows the scan held in ProcessResultRepository.result. The first image and OCR entry form the
 * front, and a back section appears only when a second image exists. Each image string is decoded
 * as Base64, with or without a data-URI prefix, or else read as a file path. Each OCR string is
 * flattened from JSON into labelled lines. The complete button clears the shared result and
 * restarts the task at a selection screen named by a class string.
 */
package com.garraro.idcroppingdemo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.garraro.identity.models.ProcessImageResult;
import com.garraro.identity.models.ProcessResultRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        render(ProcessResultRepository.result);
        findViewById(R.id.complete_button).setOnClickListener(v -> {
            // Clearing the static result first means a later ResultActivity shows the no_result
            // message rather than stale data.
            ProcessResultRepository.result = null;
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "com.garraro.okayiddemo.DocumentSelectionActivity");
            // NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot return to this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    private void render(ProcessImageResult result) {
        if (result == null) {
            ((TextView) findViewById(R.id.front_result)).setText(R.string.no_result);
            findViewById(R.id.back_section).setVisibility(View.GONE);
            return;
        }

        ArrayList<String> images = result.croppedImageArray;
        // Falls back to the original images when no cropped ones exist, so something is shown even
        // without cropping.
        if (images == null || images.isEmpty()) {
            images = result.originalImageArray;
        }

        setImage(findViewById(R.id.front_image), images, 0);
        setResult(findViewById(R.id.front_result), result.ocrResultArray, 0);

        // The back section depends on the image count alone; its OCR entry at index 1 may still be
        // absent, and then it reads not_available.
        boolean hasBack = images != null && images.size() > 1;
        findViewById(R.id.back_section).setVisibility(hasBack ? View.VISIBLE : View.GONE);
        if (hasBack) {
            setImage(findViewById(R.id.back_image), images, 1);
            setResult(findViewById(R.id.back_result), result.ocrResultArray, 1);
        }
    }

    private void setImage(ImageView imageView, ArrayList<String> paths, int index) {
        if (paths == null || paths.size() <= index) {
            return;
        }
        String path = paths.get(index);
        if (path == null || path.trim().isEmpty()) {
            return;
        }
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image; either way, the string is then tried as a
        // file path.
        try {
            Bitmap bitmap = base64ToBitmap(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        } catch (IllegalArgumentException ignored) {
            // Not Base64; fall back to treating the value as a file path.
        }
        if (new File(path).exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    private void setResult(TextView textView, ArrayList<String> results, int index) {
        // A missing entry is passed on as the not_available text, which is not a JSON object and
        // so comes back as plain trimmed text.
        String ocrResult = results != null && results.size() > index ? results.get(index) : getString(R.string.not_available);
        textView.setText(formatJson(ocrResult));
    }

    private String formatJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return getString(R.string.not_available);
        }

        try {
            JsonElement element = JsonParser.parseString(json);
            // Only a top-level object is flattened; arrays, primitives and text that fails to
            // parse are returned trimmed, as they came.
            if (element.isJsonObject()) {
                StringBuilder text = new StringBuilder();
                appendFields(text, element.getAsJsonObject(), "");
                return text.toString().trim();
            }
        } catch (JsonSyntaxException ignored) {
            // Fall back to the raw response for non-JSON payloads.
        }
        return json.trim();
    }

    private void appendFields(StringBuilder text, JsonObject object, String parentLabel) {
        // Nested objects recurse with the joined label as a prefix, so {"name":{"first":"A"}}
        // yields "Name · First: A". Every printed field except the first is preceded by a blank
        // line.
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            String label = parentLabel.isEmpty()
                    ? readableLabel(entry.getKey())
                    : parentLabel + " \u00b7 " + readableLabel(entry.getKey());

            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                appendFields(text, value.getAsJsonObject(), label);
                continue;
            }

            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(label).append(": ");
            if (value.isJsonNull()) {
                text.append(getString(R.string.not_available));
            } else if (value.isJsonArray()) {
                boolean firstItem = true;
                for (JsonElement item : value.getAsJsonArray()) {
                    if (!firstItem) {
                        text.append(", ");
                    }
                    String itemValue = item.isJsonPrimitive() ? item.getAsString() : item.toString();
                    text.append(formatFieldValue(entry.getKey(), itemValue));
                    firstItem = false;
                }
            } else {
                text.append(formatFieldValue(entry.getKey(), value.getAsString()));
            }
        }
    }

    private String readableLabel(String key) {
        // Underscores and hyphens become spaces, and a space is inserted wherever an uppercase
        // letter follows a lowercase letter or digit. The first letter is then capitalised, so
        // "date_of_birth" gives "Date of birth" and "fullName" gives "Full Name".
        String cleaned = key.replace('_', ' ')
                .replace('-', ' ')
                .replaceAll("([a-z0-9])([A-Z])", "$1 $2")
                .trim();
        if (cleaned.isEmpty()) {
            return key;
        }
        return Character.toUpperCase(cleaned.charAt(0)) + cleaned.substring(1);
    }

    private String formatFieldValue(String key, String value) {
        if (value == null || value.trim().isEmpty()) {
            return getString(R.string.not_available);
        }
        // For keys containing "address" in any letter case, each caret and its surrounding spaces
        // become a line break, so "A ^ B" shows on two lines.
        if (key.toLowerCase(Locale.ROOT).contains("address")) {
            return value.trim().replaceAll("\\s*\\^\\s*", "\n");
        }
        return value.trim();
    }

    private Bitmap base64ToBitmap(String input) {
        final int dataSeparatorIndex = input.indexOf(',');
        // Input starting with "data:" is cut after its first comma, so only the payload after the
        // comma is Base64-decoded; any other string is decoded whole.
        final String imageDataBase64 = input.startsWith("data:") && dataSeparatorIndex >= 0
                ? input.substring(dataSeparatorIndex + 1) : input;
        final byte[] decodedBytes = Base64.decode(imageDataBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
