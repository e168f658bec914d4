package com.seltevel.ane.AirSelteVel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * As an AsyncTask, it must be created and executed on the main thread, where onPostExecute then
 * posts the notification.
 */
public class CreateNotificationTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Both fields come from the constructor; onPostExecute checks them for null before using
     * either.
     */
    private Context context;
    private Intent intent;
    /**
     * Id passed to notify: it starts at 1 in each process and grows after every post, so posts
     * never replace one another while the process lives.
     */
    private static int NOTIFICATION_ID = 1;

    public CreateNotificationTask(Context _context, Intent _intent) {
        this.context = _context;
        this.intent = _intent;
    }

    /**
     * Returns true unless an exception is caught, then false; onPostExecute runs in either case.
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        try {

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    @Override
    protected void onPostExecute(Boolean _download_success) {

        Log.d("AirSelteVel::CreateNotificationTask", "onPostExecute");

        // If either field is null, nothing is posted and only a log line is written.
        if (this.context != null && this.intent != null) {

            // A missing "id" extra becomes -1; the value is forwarded to NotificationAction and
            // used as the PendingIntent request code, but not as the notify id.
            int _notification_id    = this.intent.getIntExtra("id", -1);
            String _ga_id           = this.intent.getStringExtra("ga_id");
            String _cid             = this.intent.getStringExtra("cid");
            String _tracker_path    = this.intent.getStringExtra("tracker_path");
            String _tracker_prefix  = this.intent.getStringExtra("tracker_prefix");
            String _market_url      = this.intent.getStringExtra("androidmarketurl");
            String _web_url         = this.intent.getStringExtra("androidweburl");
            String _version         = this.intent.getStringExtra("version");

            // Reads R.drawable.icon of the app's own package by reflection. The result is 0 when
            // no drawable class matches and -1 when the lookup throws, and it serves both as the
            // small icon and as the source of the large icon.
            int _icon_id = CreateNotificationTask.getResourseIdByName(context.getPackageName(), "drawable", "icon");
            // decodeResource gives null when decoding fails, and the next check skips the crop in
            // that case.
            Bitmap _icon = BitmapFactory.decodeResource(context.getResources(), _icon_id);

            // Earlier versions keep the square bitmap as the large icon.
            if (_icon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _icon = this.getCircleBitmap(_icon);
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            //Intent that opens NotificationAction with the notification data
            Intent _notification_intent = new Intent(context, NotificationAction.class);
            // The extras are copied under the same keys, so NotificationAction reads them exactly
            // as this task did.
            _notification_intent.putExtra("id", _notification_id);
            _notification_intent.putExtra("ga_id", _ga_id);
            _notification_intent.putExtra("cid", _cid);
            _notification_intent.putExtra("tracker_path", _tracker_path);
            _notification_intent.putExtra("tracker_prefix", _tracker_prefix);
            _notification_intent.putExtra("androidmarketurl", _market_url);
            _notification_intent.putExtra("androidweburl", _web_url);
            _notification_intent.putExtra("version" , _version);

            //Here is where we will get the pending intent that will be pushed to the notification
            PendingIntent _content_intent = PendingIntent.getActivity(context, _notification_id, _notification_intent, 0);

            //Put together the builder object
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(parsetext(this.intent.getStringExtra("title")))
                            .setContentText(parsetext(this.intent.getStringExtra("message")))
                            .setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
                            .setSmallIcon(_icon_id)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setColor(0xFF2DA9F9)
                            .setLargeIcon(_icon)
                            .setContentIntent(_content_intent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(parsetext(this.intent.getStringExtra("message"))));

            //Create the notification and notify the system
            Notification _notification = builder.build();

            NotificationManager _notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted under the static counter rather than _notification_id; for example, the first
            // post in a process uses 1 and the second uses 2, whatever ids the intents carried.
            _notification_manager.notify(NOTIFICATION_ID, _notification);

            // Incremented only after posting, so the next task gets a fresh id.
            CreateNotificationTask.NOTIFICATION_ID++;

        } else {
            Log.d("AirSelteVel::CreateNotificationTask", "onPostExecute: Couldn't create push notification: _context or _intent was null");
        }
    }

    /**
     * Logs the number of public member classes of the named class, then every public field of each
     * nested class of <package>.R; a missing class is only logged.
     */
    public static void listResources(String _package_name) {

        try {
            Log.d("AirSelteVel::CreateNotificationTask", "listResources for " + _package_name + " classes length " + Class.forName(_package_name).getClasses().length);
        } catch (ClassNotFoundException e) {
            Log.d("AirSelteVel::CreateNotificationTask", "ClassNotFoundException: " + e.toString());
            e.printStackTrace();
        }

        try {

            // Any reflection failure ends the whole listing at the catch below.
            for(int i = 0; i < Class.forName(_package_name + ".R").getClasses().length; i++) {
                Field[] _fields = Class.forName(_package_name + ".R").getClasses()[i].getFields();
                for (int j = 0; j < _fields.length; j++) {
                    Log.d("AirSelteVel::CreateNotificationTask", "Resouces: " + Class.forName(_package_name + ".R").getClasses()[i].getName() + "::" + _fields[j].getName());
                }
            }

        } catch (Exception e) {

            Log.d("AirSelteVel::CreateNotificationTask", "Exception " + e.toString());

            e.printStackTrace();
        }
    }

    /**
     * Finds the int constant _name in the nested class R.<_class_name> of the given package; for
     * example, ("com.app", "drawable", "icon") reads com.app.R$drawable.icon. Returns 0 when no
     * nested class has that simple name and -1 when any reflection step throws, such as a missing
     * field or R class.
     */
    public static int getResourseIdByName(String _package_name, String _class_name, String _name) {

        try {

            int _id = 0;

            for(int i = 0; i < Class.forName(_package_name + ".R").getClasses().length; i++) {

                // A nested class's binary name is "outer$inner", so index 1 after splitting on '$'
                // is the inner name; for example, "com.app.R$drawable" gives "drawable".
                if ((Class.forName(_package_name + ".R").getClasses()[i].getName().split("\\$")[1].equals(_class_name)) && (Class.forName(_package_name + ".R").getClasses()[i] != null)) {

                    Class _class = Class.forName(_package_name + ".R").getClasses()[i];
                    // For a static field, getInt ignores its argument, so passing the class object
                    // works.
                    _id = _class.getField(_name).getInt(_class);
                    break;
                }
            }

            return _id;

        } catch (Exception e) {

            Log.d("AirSelteVel::CreateNotificationTask", "error: " + e.toString());

            e.printStackTrace();

            return -1;
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size that keeps only the pixels inside the
     * inscribed oval, so a non-square input gives an ellipse. The input is recycled, so the caller
     * must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap _bitmap) {

        Bitmap _output = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas _canvas = new Canvas(_output);

        final Paint _paint = new Paint();
        final Rect _rect = new Rect(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
        final RectF _rectF = new RectF(_rect);

        _paint.setAntiAlias(true);

        // Clears to fully transparent, so everything outside the oval stays see-through.
        _canvas.drawARGB(0, 0, 0, 0);
        // Any opaque colour works here; only the oval's coverage matters for the next step.
        _paint.setColor(Color.RED);
        _canvas.drawOval(_rectF, _paint);

        // SRC_IN draws the source only where the destination already has alpha, which clips the
        // bitmap to the oval.
        _paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        _canvas.drawBitmap(_bitmap, _rect, _rect, _paint);

        _bitmap.recycle();

        return _output;
    }

    /**
     * Splits on single spaces, decodes each word and adds a space after every word, so the result
     * always ends in a space; for example, "Hi there" becomes "Hi there ". A null _text throws
     * NullPointerException at the split.
     */
    private static String parsetext(String _text) {

        String _final_text = "";

        String[] words = _text.split(" ");
        for (int i = 0; i < words.length; i++) {
            _final_text = _final_text + parseWord(words[i]) + " ";
        }

        return _final_text;
    }

    // Converts literal "\\uXXXX" escape sequences in a word into characters
    private static String parseWord(String _word) {

        if(_word.indexOf("\\u") != -1) {

			try {

                String[] _words = _word.replace("\\u", "/u").split("/u");
                String _word_converted = _words[0];

                for (int i = 1; i < _words.length; i++) {

                    // Exactly four characters after each escape are read as hex; fewer than four,
                    // or a non-hex digit, throws, and the catch empties the word.
                    int _char_hex = Integer.parseInt(_words[i].substring(0, 4), 16);

                    _word_converted = _word_converted + (char) _char_hex;

                    // Any characters after the four digits are kept as plain text.
                    if(_words[i].length() > 4) _word_converted = _word_converted + _words[i].substring(4, _words[i].length());
                }

                _word = _word_converted;

            }catch (Exception e){

                Log.d("AirSelteVel::CreateNotificationTask", "Exception e: "+e);
                Log.d("AirSelteVel::CreateNotificationTask", "Message: "+e.getMessage());
                e.printStackTrace();
                // On any parse error the whole word is dropped, leaving only the space parsetext
                // adds after it.
                _word = "";
            }

        }

        return _word;
    }

}
