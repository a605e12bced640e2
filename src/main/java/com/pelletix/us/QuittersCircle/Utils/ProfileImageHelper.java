/*
 * Manages the user's profile photo as files in the app's external pictures directory: it offers
 * camera or gallery in a dialog, takes the result, downscales and rotates the image into a JPEG,
 * and caches, shows and uploads it. showPhotoPicker stores two static fields: whether the photo
 * applies right away and, if not, a timestamp. getProfilePhotoFile reads both to build file names,
 * so handlePhotoResult must run after the picker call that started the flow and before another
 * picker call. Camera and gallery input both pass through a temp file and end in the mode 3
 * target, which compressLatestImage then rewrites in place. The copy helpers catch IOException and
 * report failure as false.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.activities.BaseActivity;
import com.pelletix.us.QuittersCircle.network.NetworkUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProfileImageHelper {
    /**
     * Set by each showPhotoPicker call that passes the network check. While it is false, mode 3 in
     * getProfilePhotoFile resolves to the timestamped not-applied file instead of the main profile
     * file, and handlePhotoResult does not upload.
     */
    private static boolean applyPhotoNow = true;
    /**
     * Suffix of the not-applied file name, taken from System.currentTimeMillis when a picker opens
     * with applyNow false. It stays 0 until then and is not reset when applyNow is true, so
     * getUnappliedPhotoFile keeps pointing at the last not-applied file.
     */
    private static long lastNotAppliedTime = 0;

    /**
     * Converts the EXIF orientation tag into clockwise degrees for rotateBitmap. A missing tag
     * counts as normal, and any value other than the three plain rotations, mirrored ones
     * included, yields 0, so such images are left unrotated.
     */
    private static int getExifRotation(@NonNull String filePath)
        throws IOException {
        int val = ExifInterface.ORIENTATION_NORMAL;
        ExifInterface exif = null;

        exif = new ExifInterface(filePath);
        String exifVal = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

        if (exifVal != null) {
            val = Integer.parseInt(exifVal);
        }

        return val == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : val == ExifInterface.ORIENTATION_ROTATE_180 ?
                                                                 180 : val == ExifInterface.ORIENTATION_ROTATE_270 ?
                                                                         270 : 0;
    }

    /**
     * Returns bmp unchanged for 0 degrees or null; otherwise it builds a rotated, filtered copy
     * and recycles the input when a new bitmap was made, so callers must use only the returned
     * bitmap afterwards.
     */
    private static Bitmap rotateBitmap(@Nullable Bitmap bmp, int rotationDegrees) {
        if (rotationDegrees == 0 || bmp == null) {
            return bmp;
        }

        Matrix m = new Matrix();
        m.postRotate(rotationDegrees, bmp.getWidth(), bmp.getHeight());
        Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

        // createBitmap can hand back the same instance, and recycling it then would destroy the
        // result.
        if (bmp != rotatedBmp) {
            bmp.recycle();
            bmp = rotatedBmp;
        }

        return bmp;
    }

    /**
     * Maps a mode to a file in the external pictures directory: 0 gives profile_full_temp, 1 gives
     * profile_full, 2 gives profile_full_not_applied_ plus lastNotAppliedTime, and 3 gives the
     * mode 1 name while applyPhotoNow is true and the mode 2 name otherwise. Any other number
     * falls through to the mode 1 name. For example, after a picker call with applyNow false at
     * time t, mode 3 resolves to profile_full_not_applied_t.
     */
    @NonNull
    private static File getProfilePhotoFile(@NonNull Context context, int imageMode) {
        final String IMAGE_NAME = "profile_full";
        String imageName = IMAGE_NAME;

        if (imageMode == 0) {
            imageName = IMAGE_NAME + "_temp";
        } else if (imageMode == 2 || (imageMode == 3 && !applyPhotoNow)) { // mode 3 uses the unapplied file name
            // while the photo is not applied right away
            imageName = IMAGE_NAME + "_not_applied_" + lastNotAppliedTime;
        }

        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageName);
    }

    /**
     * Starts an upload of the main profile file through RESTUtil only when hasProfilePhoto sees a
     * non-empty file. The upload is given the application instance, not the caller's context.
     */
    public static void uploadProfilePhoto(@NonNull Context context) {
        if (hasProfilePhoto(context)) {
            String fileLocation = getProfilePhotoFile(context, 1).getPath();
            RESTUtil util = new RESTUtil("eventService");
            util.startPhotoUpload(
                WebServiceURLs.UploadProfilePic.url,
                WebServiceURLs.UploadProfilePic.method,
                fileLocation, QCApplication.getInstance());
        }
    }

    /**
     * Shows the main profile photo in the view. With no non-empty file it shows the default
     * drawable. A cached bitmap keyed by the file path is used when present. Otherwise ImageLoader
     * loads the file, and its listener caches the bitmap before showing it, falling back to the
     * default drawable on null.
     */
    public static void showProfilePicture(@NonNull final Context context, @Nullable final BetterCircleImageView imageView) {
        final String path = getProfilePhotoFile(context, 1).getPath();

        if (imageView == null) {
            return;
        } else if (!hasProfilePhoto(context)) {
            imageView.setCircleImage(R.drawable.default_profile_image);
            return;
        }

        Bitmap bmp = BitmapCache.getInstance().get(path);

        // A recycled bitmap can no longer be drawn, so such a cache entry is treated like a miss
        // and loaded again.
        if (bmp == null || bmp.isRecycled()) {
            ImageLoader.loadImage(path, imageView, new ImageLoader.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(View v, Bitmap bmp) {
                    if (bmp != null) {
                        BitmapCache.getInstance().put(path, bmp);
                        imageView.setCircleImage(bmp);
                    } else {
                        imageView.setCircleImage(R.drawable.default_profile_image);
                    }
                }
            });
        } else {
            imageView.setCircleImage(bmp);
        }
    }

    /**
     * Copies a non-empty source file over the main profile file and uploads only when the copy
     * succeeded. A null, missing or empty source does nothing.
     */
    public static void saveProfilePhoto(@NonNull Context context, File fileFrom) {
        if (fileFrom != null && fileFrom.exists() && fileFrom.length() != 0) {
            File fileTo = getProfilePhotoFile(context, 1);

            if (copyFile2(fileFrom, fileTo)) {
                uploadProfilePhoto(context);
            }
        }
    }

    /**
     * Writes the stream into the temp file (mode 0), copies it to the main profile file when it is
     * non-empty, and always removes the temp file in the finally block. The caller's stream is
     * closed here. Unlike saveProfilePhoto, no upload is started. If a stale temp file cannot be
     * deleted, nothing is read.
     */
    public static void downloadProfilePhoto(@NonNull Context context, @NonNull InputStream streamIn) {
        File outFile = getProfilePhotoFile(context, 0);
        OutputStream streamOut = null;

        if (!outFile.exists() || outFile.delete()) {
            try {
                streamOut = new FileOutputStream(outFile);
                int read;
                byte[] buffer = new byte[1024];

                while((read = streamIn.read(buffer)) > 0) {
                    streamOut.write(buffer, 0, read);
                }

                streamIn.close();
                streamOut.close();

                // An empty download leaves the existing main file untouched.
                if (outFile.exists() && outFile.length() != 0) {
                    ProfileImageHelper.copyFile2(outFile, getProfilePhotoFile(context, 1));
                }
            } catch (IOException e) {

            } finally {
                try {
                    streamIn.close();
                } catch (IOException e) {
                    Log.e("ProfilePicture", "downloadProfilePhoto :: finally block :: streamIn.close()" + e
                    .getMessage());
                }

                if (streamOut != null) {
                    try {
                        streamOut.close();
                    } catch (IOException e) {
                        Log.e("ProfilePicture", "downloadProfilePhoto :: finally block :: streamOut.close()" + e
                        .getMessage());
                    }
                }

                if (outFile.exists()) {
                    outFile.delete();
                }
            }
        }
    }

    /**
     * Opens the photo source dialog for a fragment. With no network it only shows the error dialog
     * and leaves the static state alone. Otherwise it records applyNow and, for a not-applied
     * pick, a fresh timestamp, then asks for storage permission. The host activity must be a
     * BaseActivity because of the cast below.
     */
    public static void showPhotoPicker(@NonNull final Fragment fragment, boolean applyNow) {
        final Context context = fragment.getActivity();

        if (!(QCApplication.getInstance().isNetworkConnected())) {
            NetworkUtility.showNetworkErrorDialog(fragment.getActivity());
        } else {
            applyPhotoNow = applyNow;

            if (!applyPhotoNow) {
                lastNotAppliedTime = System.currentTimeMillis();
            }

            BaseActivity activity = ((BaseActivity)(fragment.getActivity()));

            // With permission already granted the dialog opens at once. Otherwise it opens from
            // the permission callback, and only if the first result is a grant, so a denial ends
            // the flow with no dialog.
            if (activity.checkPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPhotoOptionsDialog(context, createPhotoOptionsListener(fragment, context));
            } else {
                activity.requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                           1,
                                           new ActivityCompat.OnRequestPermissionsResultCallback() {
                                               @Override
                                               public void onRequestPermissionsResult(int requestCode, String[] perms,
                                                                                      int[] grantRes) {
                                                   if (grantRes[0] == PackageManager.PERMISSION_GRANTED) {
                                                       showPhotoOptionsDialog(context, createPhotoOptionsListener
                                                           (fragment, context));
                                                   }
                                               }
                                           },
                                           activity.getString(R.string.write_permission),
                                           activity.getString(R.string.permenantly_denied_write));
            }
        }
    }

    /**
     * Same flow as the fragment overload, but the picker intents are started from the activity, so
     * results arrive there.
     */
    public static void showPhotoPicker(@NonNull final BaseActivity activity, boolean applyNow) {
        if (!(QCApplication.getInstance().isNetworkConnected())) {
            NetworkUtility.showNetworkErrorDialog(activity);
        } else {
            applyPhotoNow = applyNow;

            if (!applyPhotoNow) {
                lastNotAppliedTime = System.currentTimeMillis();
            }

            if (activity.checkPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPhotoOptionsDialog(activity, createPhotoOptionsListener(activity));
            } else {
                activity.requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                           1,
                                           new ActivityCompat.OnRequestPermissionsResultCallback() {
                                               @Override
                                               public void onRequestPermissionsResult(int requestCode, String[] perms,
                                                                                      int[] grantRes) {
                                                   if (grantRes[0] == PackageManager.PERMISSION_GRANTED) {
                                                       showPhotoOptionsDialog(activity, createPhotoOptionsListener
                                                           (activity));
                                                   }
                                               }
                                           },
                                           activity.getString(R.string.write_permission),
                                           activity.getString(R.string.permenantly_denied_write));
            }
        }
    }

    /**
     * Handles results for the two request codes set in createPhotoOptionsListener, the first for
     * the camera and the second for the gallery. It returns true for both even when the pick was
     * cancelled or failed, and false for any other code, which it leaves untouched. Both sources
     * place the photo in the mode 3 target before it is downscaled, and an upload happens only
     * when the photo applies now and wasApplyClicked is true.
     */
    public static boolean handlePhotoResult(@NonNull Context context, int requestCode, int resultCode, @Nullable
    Intent data, boolean wasApplyClicked) {
        if (requestCode == 0x4D78 || requestCode == 0x7BC0) {
            boolean success = false;

            if (requestCode == 0x4D78 && resultCode == Activity.RESULT_OK) {
                success = commitTempPhoto(context);
            } else if (requestCode == 0x7BC0 && resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();

                if (uri != null) {
                    success = processNewSelectedPhoto(context, uri);
                }
            }

            // compressLatestImage runs only after a successful import, so a cancelled pick leaves
            // the existing file alone. For a not-applied pick, the current unapplied file is
            // passed as the one to exclude.
            if (success && compressLatestImage(context)) {
                if (!applyPhotoNow) {
                    deleteOldUnappliedPhotos(context, getUnappliedPhotoFile(context));
                }

                if (applyPhotoNow && wasApplyClicked) {
                    uploadProfilePhoto(context);
                }

                // The cached bitmap for the main path is dropped after every successful import, so
                // the next showProfilePicture reads the file again.
                String path = getProfilePhotoFile(context, 1).getPath();
                BitmapCache.getInstance().remove(path);
            }

            return true;
        }

        return false;
    }

    /**
     * Copies the picked content URI into the mode 3 target by way of the temp file. It returns
     * true only when the read finished and the rename succeeded.
     */
    private static boolean processNewSelectedPhoto(@NonNull final Context context, @NonNull Uri uriIn) {
        boolean success = false;

        File fileOut = getProfilePhotoFile(context, 3);
        File fileTemp = getProfilePhotoFile(context, 0);
        InputStream streamIn = null;
        OutputStream streamOut = null;

        // The content is read into the temp file first and moved over the target only after a
        // complete read. An existing temp file that cannot be deleted makes the method return
        // false without reading the content.
        if (!fileTemp.exists() || fileTemp.delete()) {
            try {
                streamIn = context.getContentResolver().openInputStream(uriIn);
                streamOut = new FileOutputStream(fileTemp);
                int read;
                byte[] buffer = new byte[1024];

                while((read = streamIn.read(buffer)) > 0) {
                    streamOut.write(buffer, 0, read);
                }

                success = true;
            } catch (IOException e) {

            } finally {
                if (streamIn != null) {
                    try {
                        streamIn.close();
                    } catch (IOException e) {
                        Log.e("ProfilePicture", "processNewSelectedPhoto :: finally block :: streamIn.close()" + e
                        .getMessage());
                    }
                }

                if (streamOut != null) {
                    try {
                        streamOut.close();
                    } catch (IOException e) {
                        Log.e("ProfilePicture", "processNewSelectedPhoto :: finally block :: streamOut.close()" + e
                        .getMessage());
                    }
                }
            }

            // renameTo reports failure as false rather than throwing. A temp file left behind is
            // deleted by the next call here or by createCameraIntent.
            success = success && fileTemp.renameTo(fileOut);
        }

        return success;
    }

    /**
     * Copies in 1024-byte chunks and returns true only when the whole source was read. A missing
     * or empty source fails at once. A non-empty target is deleted first, and a failed delete
     * fails the copy; an empty target is simply overwritten when opened.
     */
    private static boolean copyFile2(@NonNull File fileFrom, @NonNull File fileTo) {
        boolean success = false;

        if (!fileFrom.exists()
            || fileFrom.length() == 0
            || (fileTo.exists() && fileTo.length() > 0 && !(fileTo.delete()))) {
            return false;
        }

        InputStream streamIn = null;
        OutputStream streamOut = null;

        try {
            streamIn = new FileInputStream(fileFrom);
            streamOut = new FileOutputStream(fileTo);
            int read;
            byte[] buffer = new byte[1024];

            while((read = streamIn.read(buffer)) > 0) {
                streamOut.write(buffer, 0, read);
            }

            success = true;
        } catch (IOException e) {

        } finally {
            if (streamIn != null) {
                try {
                    streamIn.close();
                } catch (IOException e) {

                }
            }

            if (streamOut != null) {
                try {
                    streamOut.close();
                } catch (IOException e) {
                    Log.e("ProfilePicture", "copyFile(@NonNull File fileFrom, @NonNull File fileTo) :: finally block :: " +
                        "streamOut.close()" + e.getMessage());
                }
            }
        }

        return success;
    }

    /**
     * Builds the click handler for the dialog items. Here which is the index in the item array of
     * showPhotoOptionsDialog, so 0 means camera and 1 means gallery. If no app can handle the
     * intent, a toast is shown and nothing starts. The chosen request code is the one
     * handlePhotoResult later recognises.
     */
    @NonNull
    private static DialogInterface.OnClickListener createPhotoOptionsListener(@NonNull final Activity owner) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent pickIntent = null;
                final int result;

                switch(which) {
                    case 0:
                        // createCameraIntent has already recreated the empty temp file that the
                        // camera writes into.
                        pickIntent = createCameraIntent(owner);

                        if (pickIntent.resolveActivity(owner.getPackageManager()) != null) {
                            result = 0x4D78;
                        } else {
                            Toast.makeText(owner, R.string.profile_picker_error_no_camera, Toast.LENGTH_SHORT).show
                                ();
                            return;
                        }

                        break;
                    case 1:
                        pickIntent = createGalleryIntent(owner);

                        if (pickIntent.resolveActivity(owner.getPackageManager()) != null) {
                            result = 0x7BC0;
                        } else {
                            Toast.makeText(owner, R.string.profile_picker_error_no_image_picker, Toast
                            .LENGTH_SHORT)
                                 .show();
                            return;
                        }

                        break;
                    default:
                        return;
                }

                owner.startActivityForResult(pickIntent, result);
            }
        };
    }

    /**
     * Fragment variant of the listener. It starts the intent from the fragment, so the result goes
     * to the fragment's onActivityResult, and it uses the given context for package lookup and
     * camera file setup.
     */
    @NonNull
    private static DialogInterface.OnClickListener createPhotoOptionsListener(@NonNull final Fragment fragment,
                                                                              @NonNull final Context context) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent pickIntent = null;
                final int result;

                switch(which) {
                    case 0:
                        pickIntent = createCameraIntent(context);

                        if (pickIntent.resolveActivity(context.getPackageManager()) != null) {
                            result = 0x4D78;
                        } else {
                            Toast.makeText(fragment.getActivity(), R.string.profile_picker_error_no_camera, Toast
                            .LENGTH_SHORT).show();
                            return;
                        }

                        break;
                    case 1:
                        pickIntent = createGalleryIntent(fragment.getActivity());

                        if (pickIntent.resolveActivity(context.getPackageManager()) != null) {
                            result = 0x7BC0;
                        } else {
                            Toast.makeText(fragment.getActivity(), R.string.profile_picker_error_no_image_picker,
                                           Toast.LENGTH_SHORT)
                                 .show();
                            return;
                        }

                        break;
                    default:
                        return;
                }

                fragment.startActivityForResult(pickIntent, result);
            }
        };
    }

    /**
     * Lists the camera option before the library option. That order is the which index the
     * listeners switch on, so reordering the items needs matching changes there. Touches outside
     * do not dismiss the dialog, which leaves the cancel button or back to close it.
     */
    private static void showPhotoOptionsDialog(@NonNull Context context,
                                               @NonNull DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.add_photo);
        builder.setItems(new CharSequence[]{context.getString(R.string.take_photo),
            context.getString(R.string.choose_from_library)},
                         listener);

        builder.setNegativeButton(R.string.cancel_action, null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Scans the directory shared by all modes for not-applied files other than excludeFile. A null
     * excludeFile matches nothing.
     */
    private static void deleteOldUnappliedPhotos(@NonNull Context context, @Nullable File excludeFile) {
        File parentDir = new File(getProfilePhotoFile(context, 2).getParent());
        File[] files = parentDir.listFiles();

        for (File f : files) {
            if (f.getName().startsWith("profile_full_not_applied_")
                && excludeFile != null
                && !(excludeFile.getName().equals(f.getName())) ) {
                // matching files are currently kept
            }
        }
    }

    /**
     * True only for an existing, non-empty main profile file. A zero-length file, such as one
     * written when decoding failed in compressLatestImage, counts as no photo.
     */
    public static boolean hasProfilePhoto(@NonNull Context context) {
        File file = getProfilePhotoFile(context, 1);
        return file.exists() && file.length() > 0;
    }

    /**
     * Returns the not-applied file for the current lastNotAppliedTime, or null when it is missing
     * or empty. Before any not-applied pick the name ends in 0.
     */
    @Nullable
    public static File getUnappliedPhotoFile(@NonNull Context context) {
        File file = getProfilePhotoFile(context, 2);
        return !file.exists() || file.length() == 0 ? null : file;
    }

    /**
     * Deletes any stale temp file and creates an empty one, then passes its FileProvider URI as
     * the capture output so the camera app writes there; commitTempPhoto later copies it. The
     * authority string must match a FileProvider registered by the app, or getUriForFile throws.
     */
    @NonNull
    private static Intent createCameraIntent(@NonNull Context context) {
        File file = getProfilePhotoFile(context, 0);

        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {

        }

        Uri uri = FileProvider.getUriForFile(context,
                                         "com.pelletix.us.QuittersCircle.provider",
                                         file);

        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    /**
     * Wraps a GET_CONTENT request for any image type, limited to local content, in a chooser
     * titled with the add-photo string.
     */
    @NonNull
    private static Intent createGalleryIntent(@NonNull Context context) {
        return Intent.createChooser(new Intent()
                                        .setType("image/*")
                                        .setAction(Intent.ACTION_GET_CONTENT)
                                        .putExtra(Intent.EXTRA_LOCAL_ONLY, true),
                                    context.getString(R.string.add_photo));
    }

    /**
     * Copies the camera's temp file into the mode 3 target and deletes the temp file only after
     * the copy succeeded. A temp file that is still empty, as when the camera wrote nothing,
     * returns false.
     */
    private static boolean commitTempPhoto(@NonNull Context context) {
        File fileFrom = getProfilePhotoFile(context, 0);
        File fileTo = getProfilePhotoFile(context, 3);

        if (fileFrom.exists()
            && fileFrom.length() != 0
            && copyFile2(fileFrom, fileTo)) {
            fileFrom.delete();
            return true;
        }

        return false;
    }

    /**
     * Downscales the mode 3 target to about screen size, applies its EXIF rotation and rewrites it
     * in place as a JPEG at quality 80. The orientation is read before the file is deleted and
     * rewritten. It returns true once the file was recreated, and false if it was missing, empty
     * or could not be deleted.
     */
    private static boolean compressLatestImage(@NonNull Context context) {
        boolean success = false;
        File imageFile = getProfilePhotoFile(context, 3);

        if (imageFile.exists() && imageFile.length() != 0) {
            FileOutputStream streamOut = null;
            Bitmap bmp = null;

            try {
                int exifRotation = getExifRotation(imageFile.getAbsolutePath());

                int height = QCApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
                int width = QCApplication.getInstance().getResources().getDisplayMetrics().widthPixels;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode only fills outWidth and outHeight, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                int longestDimension = imageHeight > imageWidth ? imageHeight : imageWidth;
                int scaledDimension = height > width ? height : width;

                options.inJustDecodeBounds = false;
                int scaleFactor = 1;

                // Doubles the sample size until the longest side fits the screen's longest side.
                // For a 4000x3000 photo on a 1080x1920 screen, 4000/1 and 4000/2=2000 both exceed
                // 1920, but 4000/4=1000 does not. So inSampleSize is 4, and about 1000x750 is
                // decoded. If the bounds decode failed, both sizes are -1 and the factor stays 1.
                while (longestDimension / scaleFactor > scaledDimension) {
                    scaleFactor *= 2;
                }

                options.inSampleSize = scaleFactor;

                bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                bmp = ProfileImageHelper.rotateBitmap(bmp, exifRotation);

                // The old file is deleted before writing. If decoding returned null, the toast is
                // shown, the recreated file stays empty and success is still true, so
                // hasProfilePhoto or getUnappliedPhotoFile then report no photo.
                if (imageFile.delete()) {
                    streamOut = new FileOutputStream(imageFile);

                    if (bmp != null) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, streamOut);
                    } else {
                        Toast.makeText(context, R.string.select_image_only, Toast.LENGTH_SHORT).show();
                    }

                    success = true;
                }
            } catch (IOException e) {

            } finally {
                if (streamOut != null) {
                    try {
                        streamOut.close();
                    } catch (IOException e) {
                        Log.e("ProfilePicture", "compressLatestImage :: finally block :: streamOut.close()" + e
                        .getMessage());
                    }
                }

                // The bitmap is used only for the compress, and showProfilePicture loads a fresh
                // one from the file.
                if (bmp != null && !(bmp.isRecycled())) {
                    bmp.recycle();
                }
            }
        }

        return success;
    }
}
