/*
 * Produces a one-page PDF certificate for the current person. generateCertificate creates the
 * PDDocument that addCertificatePage fills, so the page step only works when called from it. That
 * step inflates one of two layouts, writes the name and a date into it, renders the view to a JPEG
 * on external storage, and embeds the JPEG as a page sized to the image. The PDF is saved in a
 * QuittersCircle folder on external storage and its path is returned, or null when no page was
 * made or saving failed.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class CertificateGenerator {

    private final Context context;
    /**
     * Zero means the certificate shows the current date instead.
     */
    private final Long dateMillis;

    /**
     * Replaced by each generateCertificate call and closed before that call returns.
     */
    private PDDocument document;

    public CertificateGenerator(Context ctx, Long dateMillis) {
        this.context = ctx;
        this.dateMillis = dateMillis;
    }

    /**
     * Renders a detached view at its natural size, since UNSPECIFIED measure specs impose no
     * limit. It writes the result as a quality-100 JPEG named fileName in the external storage
     * root, replacing any earlier file, and returns null if writing fails.
     */
    private static File saveViewAsJpeg(View view, String fileName) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();

        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // An inflated view has never been laid out, so without this layout pass at the measured
        // size it would draw nothing.
        view.layout(0, 0, measuredWidth, measuredHeight);
        view.draw(canvas);
        File f = null;

        File path = Environment.getExternalStorageDirectory();
        String fullPath = path.getAbsolutePath() +File.separator + fileName;

        f = new File(fullPath);

        FileOutputStream stream;
        try {
            stream = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    private void addCertificatePage(String certType) {
        // Only "COC_MT4", in any letter case, selects coc_layout; every other type gets
        // coq_layout.
        View certificateView = LayoutInflater.from(context).inflate(certType.equalsIgnoreCase("COC_MT4") ? R.layout.coc_layout : R.layout.coq_layout, null, false);
        TextView nameTxt = (TextView) certificateView.findViewById(R.id.txv_name);
        TextView dateTxt = (TextView) certificateView.findViewById(R.id.txv_date);

        String fName = PersonManager.getInstance().getCurrentPerson().getFirstName();
        String lName = PersonManager.getInstance().getCurrentPerson().getLastName();

        String fullName = fName + " " + lName;

        float size;

        // Shrink the text for longer names so they fit on the certificate
        if (fullName.length() <= 21) {
            // fullName serves only for this length test: a 10-character name gets 9, a
            // 25-character name gets 7, and 32 or more characters get 6; the date takes the same
            // size.
            size = 9;
        } else if (fullName.length() > 21 && fullName.length() <= 31) {
            size = 7;
        } else {
            size = 6;
        }

        nameTxt.setTextSize(size);
        dateTxt.setTextSize(size);

        // The shown name comes from the fname_lname format string with first and last names as
        // separate arguments, so its spacing may differ from fullName.
        nameTxt.setText(String.format(context.getResources().getString(R.string.fname_lname), fName, lName));

        Date date;
        if (this.dateMillis != 0L) {
            date = new Date(this.dateMillis);
        } else {
            date = new Date();
        }

        // Locale.US keeps the month name in English whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        dateTxt.setText(dateFormat.format(date));

        // The fixed name means each certificate overwrites the previous JPEG.
        File file = saveViewAsJpeg(certificateView, "QC_Certificate.jpg");
        if (file != null) {
            try {
                FileInputStream in = new FileInputStream(file);
                PDImageXObject image;
                try {
                    image = JPEGFactory.createFromStream(document, in);
                } finally {
                    in.close();
                }

                int height = (int) image.getHeight();
                int width = (int) image.getWidth();

                // The page is as many points wide and high as the image has pixels, so drawing
                // over the full media box places the image unscaled.
                PDPage page = new PDPage(new PDRectangle(width, height));

                PDPageContentStream contentStream = new PDPageContentStream(document, page, true, true);
                contentStream.drawImage(image, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());

                contentStream.close();
                document.addPage(page);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String generateCertificate(String certType) {

        try {
            File pdfDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "QuittersCircle");

            pdfDir.mkdir();
            // "COC_MT4" in any case picks the file name, matching the layout choice; a later
            // certificate of the same kind overwrites the earlier file.
            String name = certType.equalsIgnoreCase("COC_MT4") ? "CertificateOfAccomplishment.pdf" : "CertificateOfQuitting.pdf";
            File certFile = new File(pdfDir, name);

            document = new PDDocument();

            // Failures inside this call are caught there and leave no page, so an empty
            // document is not saved.
            addCertificatePage(certType);

            if (document.getNumberOfPages() == 0) {
                document.close();
                return null;
            }

            try {
                document.save(certFile);
            } finally {
                // Closing in finally frees the document even when save throws; that IOException
                // then reaches the outer catch and the method returns null.
                document.close();
            }

            return certFile.getAbsolutePath();
        } catch (IOException e) {
        }
        return null;
    }
}
