/*
 * Rebuilds objects of many unrelated Parcelable types from a Parcel, one creator instance per
 * type, with the type picked by the integer given at construction. createFromParcel switches on
 * that integer and takes one of three paths. Some branches hand the parcel to the type's own
 * constructor or to another CREATOR. Some read values in a fixed order that must mirror the order
 * the writer used. The rest walk a block of id-tagged fields through ParcelReader, keeping a
 * default for every id that is absent. newArray switches on the same integer, so its arrays hold
 * the same types that createFromParcel returns.
 */
package app.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat$QueueItem;
import android.support.v4.media.session.MediaSessionCompat$ResultReceiverWrapper;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.scheduler.Requirements;
import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PendingCallback;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.iid.MessengerCompat;
import com.google.android.gms.internal.location.zzaa;
import com.google.android.gms.internal.location.zzba;
import com.google.android.gms.internal.location.zzbc;
import com.google.android.gms.internal.location.zzbe;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.badge.BadgeState$State;
import com.google.android.material.internal.ParcelableSparseBooleanArray;
import com.google.android.material.internal.ParcelableSparseIntArray;

import callback.ServiceCallback;
import callback.ServiceCallbackHolder;
import callback.ServiceCallbackProxy;

import util.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import safeparcel.ParcelReader;

/**
 * Parcelable.Creator whose whole behaviour depends on the final type field, so one class can stand
 * in for the CREATOR of 30 kinds of object (types 0 to 28 plus the default). Because type is final
 * and set only in the constructor, a given instance always builds the same kind of object.
 */
public final class ParcelCreator implements Parcelable.Creator {
    // Selects which Parcelable type this creator builds
    public final int type;

    /**
     * The value is stored without a range check. Any value outside 0 to 28, negative ones
     * included, falls to the default branch of both switches and builds zbe objects.
     */
    public ParcelCreator(int i) {
        this.type = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        String str;
        // Each case must consume exactly the bytes its writer produced for that type. A mismatch
        // in count or order shifts every later read in the same Parcel.
        switch (this.type) {
            case 0:
                // The values assigned to z, B, C, D and K before the reads do not survive. Each of
                // those five fields is assigned again from the parcel further down this branch, so
                // the fields end up holding whatever was written.
                BadgeState$State badgeState$State = new BadgeState$State();
                badgeState$State.z = 255;
                badgeState$State.B = -2;
                badgeState$State.C = -2;
                badgeState$State.D = -2;
                badgeState$State.K = true;
                // The read order is the wire format: one int, seven serialized Integers, an int, a
                // string, three ints, two strings, then one more int. A cast fails with
                // ClassCastException if the serialized object at a position is not an Integer.
                badgeState$State.r = parcel.readInt();
                badgeState$State.s = (Integer) parcel.readSerializable();
                badgeState$State.t = (Integer) parcel.readSerializable();
                badgeState$State.u = (Integer) parcel.readSerializable();
                badgeState$State.v = (Integer) parcel.readSerializable();
                badgeState$State.w = (Integer) parcel.readSerializable();
                badgeState$State.x = (Integer) parcel.readSerializable();
                badgeState$State.y = (Integer) parcel.readSerializable();
                badgeState$State.z = parcel.readInt();
                badgeState$State.A = parcel.readString();
                badgeState$State.B = parcel.readInt();
                badgeState$State.C = parcel.readInt();
                badgeState$State.D = parcel.readInt();
                badgeState$State.F = parcel.readString();
                badgeState$State.G = parcel.readString();
                badgeState$State.H = parcel.readInt();
                // From here the stream order is J, L through Q, then T before R and S, then K, E
                // and U. The sequence is not alphabetical, so any new field has to be added at the
                // same position here and in the writer.
                badgeState$State.J = (Integer) parcel.readSerializable();
                badgeState$State.L = (Integer) parcel.readSerializable();
                badgeState$State.M = (Integer) parcel.readSerializable();
                badgeState$State.N = (Integer) parcel.readSerializable();
                badgeState$State.O = (Integer) parcel.readSerializable();
                badgeState$State.P = (Integer) parcel.readSerializable();
                badgeState$State.Q = (Integer) parcel.readSerializable();
                badgeState$State.T = (Integer) parcel.readSerializable();
                badgeState$State.R = (Integer) parcel.readSerializable();
                badgeState$State.S = (Integer) parcel.readSerializable();
                badgeState$State.K = (Boolean) parcel.readSerializable();
                // The Locale comes back through Java serialization like the boxed values around
                // it. The cast therefore depends on the writer having serialized a Locale at
                // exactly this position.
                badgeState$State.E = (Locale) parcel.readSerializable();
                badgeState$State.U = (Boolean) parcel.readSerializable();
                return badgeState$State;
            case 1:
                return new MediaBrowserCompat$MediaItem(parcel);
            case 2:
                // The framework MediaDescription is read first, and the compat object is then
                // built from its getters. A null result from that CREATOR gives a null return
                // here, and no compat object is built.
                Object createFromParcel = MediaDescription.CREATOR.createFromParcel(parcel);
                if (createFromParcel == null) {
                    return null;
                }
                MediaDescription mediaDescription = (MediaDescription) createFromParcel;
                String mediaId = mediaDescription.getMediaId();
                CharSequence title = mediaDescription.getTitle();
                CharSequence subtitle = mediaDescription.getSubtitle();
                CharSequence description = mediaDescription.getDescription();
                Bitmap iconBitmap = mediaDescription.getIconBitmap();
                Uri iconUri = mediaDescription.getIconUri();
                Bundle extras = mediaDescription.getExtras();
                Uri uri = null;
                Uri uri2;
                // The media URI can arrive inside the extras under the MEDIA_URI key, so the
                // extras are checked for it before falling back to the description's own media
                // URI.
                if (extras != null) {
                    MediaSessionCompat.ensureClassLoader(extras);
                    uri2 = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                } else {
                    uri2 = null;
                }
                if (uri2 != null) {
                    str = "android.support.v4.media.description.MEDIA_URI";
                    // When the extras hold only the URI and the NULL_BUNDLE_FLAG key (size exactly
                    // 2), the extras become null. For example {MEDIA_URI, NULL_BUNDLE_FLAG} yields
                    // null extras, while {MEDIA_URI, NULL_BUNDLE_FLAG, "k"} loses the two keys and
                    // keeps {"k"}.
                    if (!extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") || extras.size() != 2) {
                        extras.remove(str);
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                    } else {
                        extras = null;
                    }
                } else {
                    str = "android.support.v4.media.description.MEDIA_URI";
                }
                if (uri2 == null) {
                    // getMediaUri is called only on API 23 or newer. Older devices without the URI
                    // in the extras get a null media URI.
                    uri2 = Build.VERSION.SDK_INT >= 23 ? mediaDescription.getMediaUri() : null;
                }
                if (uri2 != null) {
                    uri = uri2;
                }
                // The Bitmap, icon URI and text values are passed straight from the framework
                // description. Only the extras and the media URI have been adjusted above.
                MediaDescriptionCompat mediaDescriptionCompat = new MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, extras, uri);
                mediaDescriptionCompat.z = createFromParcel;
                return mediaDescriptionCompat;
            case 3:
                return new MediaMetadataCompat(parcel);
            case 4:
                // Two values, an int and then a float, in the order the constructor takes them.
                // Swapping the reads would read the float's bits as the int.
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            case 5:
                return new MediaSessionCompat$QueueItem(parcel);
            case 6:
                MediaSessionCompat$ResultReceiverWrapper mediaSessionCompat$ResultReceiverWrapper = new MediaSessionCompat$ResultReceiverWrapper();
                // The framework ResultReceiver CREATOR reads the whole payload, and the wrapper
                // only holds the result.
                mediaSessionCompat$ResultReceiverWrapper.r = ResultReceiver.CREATOR.createFromParcel(parcel);
                return mediaSessionCompat$ResultReceiverWrapper;
            case 7:
                // A null class loader is passed, and the token is built from whatever Parcelable
                // is read, with a null second argument.
                return new MediaSessionCompat$Token(parcel.readParcelable(null), null);
            case 8:
                ParcelableVolumeInfo parcelableVolumeInfo = new ParcelableVolumeInfo();
                // The five ints are stored in the order r, t, u, v, s. That is the stream order,
                // not the field order, and the writer must emit them the same way.
                parcelableVolumeInfo.r = parcel.readInt();
                parcelableVolumeInfo.t = parcel.readInt();
                parcelableVolumeInfo.u = parcel.readInt();
                parcelableVolumeInfo.v = parcel.readInt();
                parcelableVolumeInfo.s = parcel.readInt();
                return parcelableVolumeInfo;
            case 9:
                return new PlaybackStateCompat(parcel);
            case 10:
                android.support.v4.os.ResultReceiver resultReceiver = new android.support.v4.os.ResultReceiver();
                // readStrongBinder gives null when no binder was written. The callback then stays
                // null, and the receiver is returned with no callback.
                IBinder callbackBinder = parcel.readStrongBinder();
                // Read from ServiceCallbackHolder but not used later in this branch.
                int transactionCode = ServiceCallbackHolder.transactionCode;
                ServiceCallback callback = null;
                if (callbackBinder != null) {
                    // Use the local implementation when in the same process, else wrap the remote binder
                    IInterface localInterface = callbackBinder.queryLocalInterface(ServiceCallback.DESCRIPTOR);
                    if (localInterface instanceof ServiceCallback) {
                        callback = (ServiceCallback) localInterface;
                    } else {
                        // A binder from another process has no local ServiceCallback, so calls go
                        // through a proxy that keeps the raw binder as its remote.
                        ServiceCallbackProxy proxy = new ServiceCallbackProxy();
                        callback = proxy;
                        proxy.remote = callbackBinder;
                    }
                }
                resultReceiver.r = callback;
                return resultReceiver;
            case 11:
                Uri uri3 = null;
                // The value returned is used as the end position of this object's block. The loop
                // reads tagged fields while dataPosition is before it.
                int h0 = ParcelReader.validateHeader(parcel);
                int i = 0;
                int i2 = 0;
                int i3 = 0;
                while (parcel.dataPosition() < h0) {
                    // Each field starts with a header int. The char cast keeps its low 16 bits as
                    // the field id, and the full header is passed on to the matching ParcelReader
                    // call.
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 1) {
                        i = ParcelReader.readInt(parcel, readInt);
                    } else if (c == 2) {
                        uri3 = (Uri) ParcelReader.createParcelable(parcel, readInt, Uri.CREATOR);
                    } else if (c == 3) {
                        i2 = ParcelReader.readInt(parcel, readInt);
                    } else if (c != 4) {
                        // An id other than 1 to 4 goes to skipField, so a newer writer can add
                        // fields without breaking this reader.
                        ParcelReader.skipField(parcel, readInt);
                    } else {
                        i3 = ParcelReader.readInt(parcel, readInt);
                    }
                }
                // Checks the read position against the block end after the loop finishes.
                ParcelReader.ensureAtEnd(parcel, h0);
                // The constructor takes the ints from fields 1, 3 and 4 in that order, then the
                // Uri from field 2. A missing field leaves 0 or a null Uri.
                return new WebImage(i, i2, i3, uri3);
            case 12:
                // The layout is a count, then an int array of keys, then a boolean array of values
                // of the same length. For example, count 2 with keys [3, 7] and values [true,
                // false] puts 3→true and 7→false.
                int readInt2 = parcel.readInt();
                ParcelableSparseBooleanArray parcelableSparseBooleanArray = new ParcelableSparseBooleanArray(readInt2);
                // The arrays are sized from the count, and Parcel.readIntArray and
                // readBooleanArray fill existing arrays. The written arrays must therefore match
                // that length. A negative count makes the array allocation throw
                // NegativeArraySizeException.
                int[] iArr = new int[readInt2];
                boolean[] zArr = new boolean[readInt2];
                parcel.readIntArray(iArr);
                parcel.readBooleanArray(zArr);
                for (int i4 = 0; i4 < readInt2; i4++) {
                    parcelableSparseBooleanArray.put(iArr[i4], zArr[i4]);
                }
                return parcelableSparseBooleanArray;
            case 13:
                // Same layout as type 12, with an int array of values instead of booleans. A count
                // of 0 gives an empty array.
                int readInt3 = parcel.readInt();
                ParcelableSparseIntArray parcelableSparseIntArray = new ParcelableSparseIntArray(readInt3);
                int[] iArr2 = new int[readInt3];
                int[] iArr3 = new int[readInt3];
                parcel.readIntArray(iArr2);
                parcel.readIntArray(iArr3);
                for (int i5 = 0; i5 < readInt3; i5++) {
                    parcelableSparseIntArray.put(iArr2[i5], iArr3[i5]);
                }
                return parcelableSparseIntArray;
            case 14:
                return new ActivityResult(parcel);
            case 15:
                Parcel parcel2 = parcel;
                // Fails fast on a null parcel before any read.
                Preconditions.checkNotNullParameter(parcel2, "inParcel");
                // The IntentSender is required, so checkNotNull rejects a null one. The Intent
                // that follows may be null.
                Parcelable readParcelable = parcel2.readParcelable(IntentSender.class.getClassLoader());
                Preconditions.checkNotNull(readParcelable);
                // Java evaluates the arguments left to right, so the Intent is read before the two
                // ints. This matches the field order the writer must use.
                return new IntentSenderRequest((IntentSender) readParcelable, (Intent) parcel2.readParcelable(Intent.class.getClassLoader()), parcel2.readInt(), parcel2.readInt());
            case 16:
                return new DownloadRequest(parcel);
            case 17:
                // The whole object is rebuilt from one int.
                return new Requirements(parcel.readInt());
            case 18:
                return new OneoffTask(parcel);
            case 19:
                return new PendingCallback(parcel);
            case 20:
                // The constructor reads the shared task fields first. The two longs that follow
                // are read here, so they must come after that part in the stream.
                PeriodicTask periodicTask = new PeriodicTask(parcel);
                // The -1 values are replaced before the method returns, because both longs are
                // always read.
                periodicTask.v = -1L;
                periodicTask.w = -1L;
                long readLong = parcel.readLong();
                periodicTask.v = readLong;
                // The second value is clamped so it never exceeds the first. For example, 3600
                // then 7200 stores v = 3600 and w = 3600, while 3600 then 600 keeps w = 600.
                periodicTask.w = Math.min(parcel.readLong(), readLong);
                return periodicTask;
            case 21:
                Parcelable parcelable2 = null;
                IBinder readStrongBinder = parcel.readStrongBinder();
                // A missing binder gives a null element instead of a MessengerCompat around null.
                if (readStrongBinder != null) {
                    parcelable2 = new MessengerCompat(readStrongBinder);
                }
                return parcelable2;
            case 22:
                // Same header walk as type 11, with twelve known ids. Field 8 is the only long,
                // and field 10 is a typed list of Scope.
                int h02 = ParcelReader.validateHeader(parcel);
                long j = 0;
                String str2 = null;
                String str3 = null;
                String str4 = null;
                String str5 = null;
                Uri uri4 = null;
                String str6 = null;
                String str7 = null;
                ArrayList arrayList = null;
                String str8 = null;
                String str9 = null;
                int i6 = 0;
                // The char cases '\b', '\t', '\n' and '\f' are ids 8, 9, 10 and 12. Absent fields
                // stay null, and the int and long stay 0.
                while (parcel.dataPosition() < h02) {
                    int readInt4 = parcel.readInt();
                    switch ((char) readInt4) {
                        case 1:
                            i6 = ParcelReader.readInt(parcel, readInt4);
                            break;
                        case 2:
                            str2 = ParcelReader.createString(parcel, readInt4);
                            break;
                        case 3:
                            str3 = ParcelReader.createString(parcel, readInt4);
                            break;
                        case 4:
                            str4 = ParcelReader.createString(parcel, readInt4);
                            break;
                        case 5:
                            str5 = ParcelReader.createString(parcel, readInt4);
                            break;
                        case 6:
                            uri4 = (Uri) ParcelReader.createParcelable(parcel, readInt4, Uri.CREATOR);
                            break;
                        case 7:
                            str6 = ParcelReader.createString(parcel, readInt4);
                            break;
                        case '\b':
                            j = ParcelReader.readLong(parcel, readInt4);
                            break;
                        case '\t':
                            str7 = ParcelReader.createString(parcel, readInt4);
                            break;
                        case '\n':
                            arrayList = ParcelReader.createTypedList(parcel, readInt4, Scope.CREATOR);
                            break;
                        case 11:
                            str8 = ParcelReader.createString(parcel, readInt4);
                            break;
                        case '\f':
                            str9 = ParcelReader.createString(parcel, readInt4);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt4);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, h02);
                // The constructor arguments follow the field ids 1 to 12 in order, so the id
                // numbering and the argument list have to stay aligned.
                return new GoogleSignInAccount(i6, str2, str3, str4, str5, uri4, str6, j, str7, arrayList, str8, str9);
            case 23:
                // Ten known ids. Ids 4, 5 and 6 are booleans that default to false, ids 2 and 9
                // are typed lists, and id 3 is an Account.
                int h03 = ParcelReader.validateHeader(parcel);
                int i7 = 0;
                ArrayList arrayList2 = null;
                ArrayList arrayList3 = null;
                Account account = null;
                String str10 = null;
                String str11 = null;
                String str12 = null;
                boolean z = false;
                boolean z2 = false;
                boolean z3 = false;
                while (parcel.dataPosition() < h03) {
                    int readInt5 = parcel.readInt();
                    switch ((char) readInt5) {
                        case 1:
                            i7 = ParcelReader.readInt(parcel, readInt5);
                            break;
                        case 2:
                            arrayList2 = ParcelReader.createTypedList(parcel, readInt5, Scope.CREATOR);
                            break;
                        case 3:
                            account = (Account) ParcelReader.createParcelable(parcel, readInt5, Account.CREATOR);
                            break;
                        case 4:
                            z = ParcelReader.readBoolean(parcel, readInt5);
                            break;
                        case 5:
                            z2 = ParcelReader.readBoolean(parcel, readInt5);
                            break;
                        case 6:
                            z3 = ParcelReader.readBoolean(parcel, readInt5);
                            break;
                        case 7:
                            str10 = ParcelReader.createString(parcel, readInt5);
                            break;
                        case '\b':
                            str11 = ParcelReader.createString(parcel, readInt5);
                            break;
                        case '\t':
                            arrayList3 = ParcelReader.createTypedList(parcel, readInt5, GoogleSignInOptionsExtensionParcelable.CREATOR);
                            break;
                        case '\n':
                            str12 = ParcelReader.createString(parcel, readInt5);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt5);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, h03);
                // Read into a local and not used afterwards.
                Object signInOptionsCreator = GoogleSignInOptions.CREATOR;
                // Index the extensions by their type
                HashMap hashMap = new HashMap();
                // When field 9 was absent, the map stays empty instead of null.
                if (arrayList3 != null) {
                    int size = arrayList3.size();
                    for (int index = 0; index < size; index++) {
                        GoogleSignInOptionsExtensionParcelable extension = (GoogleSignInOptionsExtensionParcelable) arrayList3.get(index);
                        // Extensions are keyed by their s value. If two extensions share a key,
                        // HashMap.put keeps the one that comes later in the list.
                        hashMap.put(extension.s, extension);
                    }
                }
                // The extension list itself is not passed on, only the map built from it.
                return new GoogleSignInOptions(i7, arrayList2, account, z, z2, z3, str10, str11, hashMap, str12);
            case 24:
                // Three fields: two ints with ids 1 and 2, and a Bundle with id 3. Absent ones
                // stay 0 or null.
                int h04 = ParcelReader.validateHeader(parcel);
                int i8 = 0;
                int i9 = 0;
                Bundle bundle = null;
                while (parcel.dataPosition() < h04) {
                    int readInt6 = parcel.readInt();
                    char c2 = (char) readInt6;
                    if (c2 == 1) {
                        i8 = ParcelReader.readInt(parcel, readInt6);
                    } else if (c2 == 2) {
                        i9 = ParcelReader.readInt(parcel, readInt6);
                    } else if (c2 != 3) {
                        ParcelReader.skipField(parcel, readInt6);
                    } else {
                        bundle = ParcelReader.createBundle(parcel, readInt6);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, h04);
                return new GoogleSignInOptionsExtensionParcelable(i8, i9, bundle);
            case 25:
                // ParcelImpl reads its own contents from the parcel.
                return new ParcelImpl(parcel);
            case 26:
                // Only field 1 is read as a Status. Any other id is skipped, and if field 1 is
                // absent, zaa is built with a null status.
                int h05 = ParcelReader.validateHeader(parcel);
                Status status = null;
                while (parcel.dataPosition() < h05) {
                    int readInt7 = parcel.readInt();
                    if (((char) readInt7) != 1) {
                        ParcelReader.skipField(parcel, readInt7);
                    } else {
                        status = (Status) ParcelReader.createParcelable(parcel, readInt7, Status.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, h05);
                return new zzaa(status);
            case 27:
                int h06 = ParcelReader.validateHeader(parcel);
                LocationRequest locationRequest = null;
                // When field 5 is absent, the list defaults to zba.C instead of null.
                List list = zzba.C;
                String str13 = null;
                String str14 = null;
                String str15 = null;
                // When field 14 is absent, the long stays at Long.MAX_VALUE.
                long j2 = Long.MAX_VALUE;
                boolean z4 = false;
                boolean z5 = false;
                boolean z6 = false;
                boolean z7 = false;
                boolean z8 = false;
                // Known ids are 1, 5, 6 and 7 to 14. Ids 2, 3 and 4 fall to skipField inside the
                // nested switch. Id 6 is handled in the final else branch, not in the switch.
                while (parcel.dataPosition() < h06) {
                    int readInt8 = parcel.readInt();
                    char c3 = (char) readInt8;
                    if (c3 == 1) {
                        locationRequest = (LocationRequest) ParcelReader.createParcelable(parcel, readInt8, LocationRequest.CREATOR);
                    } else if (c3 == 5) {
                        list = ParcelReader.createTypedList(parcel, readInt8, ClientIdentity.CREATOR);
                    } else if (c3 != 6) {
                        switch (c3) {
                            case 7:
                                z4 = ParcelReader.readBoolean(parcel, readInt8);
                                break;
                            case '\b':
                                z5 = ParcelReader.readBoolean(parcel, readInt8);
                                break;
                            case '\t':
                                z6 = ParcelReader.readBoolean(parcel, readInt8);
                                break;
                            case '\n':
                                str14 = ParcelReader.createString(parcel, readInt8);
                                break;
                            case 11:
                                z7 = ParcelReader.readBoolean(parcel, readInt8);
                                break;
                            case '\f':
                                z8 = ParcelReader.readBoolean(parcel, readInt8);
                                break;
                            case '\r':
                                str15 = ParcelReader.createString(parcel, readInt8);
                                break;
                            case 14:
                                j2 = ParcelReader.readLong(parcel, readInt8);
                                break;
                            default:
                                ParcelReader.skipField(parcel, readInt8);
                                break;
                        }
                    } else {
                        str13 = ParcelReader.createString(parcel, readInt8);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, h06);
                // The constructor order differs from the id order. For example, the string from
                // field 6 comes third, and the string from field 13 comes just before the long
                // from field 14.
                return new zzba(locationRequest, list, str13, z4, z5, z6, str14, z7, z8, str15, j2);
            case 28:
                int h07 = ParcelReader.validateHeader(parcel);
                IBinder iBinder = null;
                PendingIntent pendingIntent = null;
                IBinder iBinder2 = null;
                IBinder iBinder3 = null;
                zzba requestInfo = null;
                // When field 1 is absent, this int defaults to 1, unlike the 0 defaults used in
                // other branches.
                int i10 = 1;
                while (parcel.dataPosition() < h07) {
                    int readInt9 = parcel.readInt();
                    char c4 = (char) readInt9;
                    if (c4 == 1) {
                        i10 = ParcelReader.readInt(parcel, readInt9);
                    } else if (c4 == 2) {
                        // Field 2 is itself a zba and is read through zba.CREATOR, so its bytes
                        // pass through the type 27 logic.
                        requestInfo = (zzba) ParcelReader.createParcelable(parcel, readInt9, zzba.CREATOR);
                    } else if (c4 == 3) {
                        // Fields 3, 5 and 6 are raw binders and field 4 is a PendingIntent. Each
                        // one stays null when absent.
                        iBinder = ParcelReader.readBinder(parcel, readInt9);
                    } else if (c4 == 4) {
                        pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, readInt9, PendingIntent.CREATOR);
                    } else if (c4 == 5) {
                        iBinder2 = ParcelReader.readBinder(parcel, readInt9);
                    } else if (c4 != 6) {
                        ParcelReader.skipField(parcel, readInt9);
                    } else {
                        iBinder3 = ParcelReader.readBinder(parcel, readInt9);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, h07);
                return new zzbc(i10, requestInfo, iBinder, pendingIntent, iBinder2, iBinder3);
            default:
                // Reached for every type outside 0 to 28. This matches the default of newArray, so
                // both methods agree on zbe.
                int h08 = ParcelReader.validateHeader(parcel);
                int i11 = -1;
                String str16 = null;
                long j3 = 0;
                int i12 = 0;
                short s = 0;
                double d = 0.0d;
                double d2 = 0.0d;
                float f = 0.0f;
                int i13 = 0;
                while (parcel.dataPosition() < h08) {
                    int readInt10 = parcel.readInt();
                    switch ((char) readInt10) {
                        case 1:
                            str16 = ParcelReader.createString(parcel, readInt10);
                            break;
                        case 2:
                            j3 = ParcelReader.readLong(parcel, readInt10);
                            break;
                        case 3:
                            // The expected byte width of the field (4 for an int, 8 for a double)
                            // is passed to checkSize before the raw read.
                            ParcelReader.checkSize(parcel, readInt10, 4);
                            // The int is narrowed to a short, which keeps its low 16 bits. For
                            // example, 70000 becomes 70000 − 65536 = 4464.
                            s = (short) parcel.readInt();
                            break;
                        case 4:
                            ParcelReader.checkSize(parcel, readInt10, 8);
                            d = parcel.readDouble();
                            break;
                        case 5:
                            ParcelReader.checkSize(parcel, readInt10, 8);
                            d2 = parcel.readDouble();
                            break;
                        case 6:
                            f = ParcelReader.readFloat(parcel, readInt10);
                            break;
                        case 7:
                            i12 = ParcelReader.readInt(parcel, readInt10);
                            break;
                        case '\b':
                            i13 = ParcelReader.readInt(parcel, readInt10);
                            break;
                        case '\t':
                            // When field 9 is absent, this value defaults to -1.
                            i11 = ParcelReader.readInt(parcel, readInt10);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt10);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, h08);
                // The constructor order is not the id order. Field 7's int comes second, the short
                // from field 3 comes third, and field 2's long comes after the float.
                return new zzbe(str16, i12, s, d, d2, f, j3, i13, i11);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Each case must match the class that the same case of createFromParcel returns.
        // Otherwise, storing created objects in these arrays would throw ArrayStoreException.
        switch (this.type) {
            case 0:
                return new BadgeState$State[i];
            case 1:
                return new MediaBrowserCompat$MediaItem[i];
            case 2:
                return new MediaDescriptionCompat[i];
            case 3:
                return new MediaMetadataCompat[i];
            case 4:
                return new RatingCompat[i];
            case 5:
                return new MediaSessionCompat$QueueItem[i];
            case 6:
                return new MediaSessionCompat$ResultReceiverWrapper[i];
            case 7:
                return new MediaSessionCompat$Token[i];
            case 8:
                return new ParcelableVolumeInfo[i];
            case 9:
                return new PlaybackStateCompat[i];
            case 10:
                return new android.support.v4.os.ResultReceiver[i];
            case 11:
                return new WebImage[i];
            case 12:
                return new ParcelableSparseBooleanArray[i];
            case 13:
                return new ParcelableSparseIntArray[i];
            case 14:
                return new ActivityResult[i];
            case 15:
                return new IntentSenderRequest[i];
            case 16:
                return new DownloadRequest[i];
            case 17:
                return new Requirements[i];
            case 18:
                return new OneoffTask[i];
            case 19:
                return new PendingCallback[i];
            case 20:
                return new PeriodicTask[i];
            case 21:
                return new MessengerCompat[i];
            case 22:
                return new GoogleSignInAccount[i];
            case 23:
                return new GoogleSignInOptions[i];
            case 24:
                return new GoogleSignInOptionsExtensionParcelable[i];
            case 25:
                return new ParcelImpl[i];
            case 26:
                return new zzaa[i];
            case 27:
                return new zzba[i];
            case 28:
                return new zzbc[i];
            default:
                // Unknown selectors get zbe arrays, mirroring the default of createFromParcel.
                return new zzbe[i];
        }
    }
}
