/*
 * Rebuilds parcelable objects from a Parcel that stores them as numbered fields. For each kind,
 * createFromParcel gets an end position from ParcelReader.validateObjectHeader, reads field ids
 * until dataPosition reaches that position, and passes each id to a typed ParcelReader call. It
 * then calls ParcelReader.ensureAtEnd and builds the object from the collected locals. A field
 * that never appears keeps its local default, an unrecognised id is skipped, and a repeated id
 * overwrites the earlier value. newArray uses the same kind numbers, so both switches must map
 * each kind to the same class.
 */
package parcel.codec;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.internal.location.zzbe;
import com.google.android.gms.internal.location.zzj;
import com.google.android.gms.internal.location.zzl;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SleepClassifyEvent;
import com.google.android.gms.location.SleepSegmentEvent;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzbj;
import com.google.android.gms.location.zzbo;
import com.google.android.gms.location.zzbq;
import com.google.android.gms.location.zzbx;
import com.google.android.gms.location.zzs;

import java.util.ArrayList;
import java.util.List;

import r7.Checks;

import xa.ParcelReader;

/**
 * One Parcelable.Creator shared by several parcelable classes; {@code kind} selects
 * which class is read from the parcel and which array type is created.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
    /**
     * Picks the branch in both createFromParcel and newArray. It is set only in the constructor
     * and never changes, so one instance always decodes one class. Values 0 to 28 have their own
     * branches; any other value, negative ones included, goes to the default branch, which builds
     * the imported location zzs.
     */
    public final int kind;

    /**
     * Accepts any int without checking it. A kind outside 0 to 28 does not fail here; it silently
     * selects the default zzs branch in both methods.
     */
    public TypedParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Reads exactly one object at the parcel's current position and leaves the position at that
     * object's end position. Nested objects and lists are read through other creators' CREATOR
     * fields, so this method can recurse into other types. Every branch follows the same pattern:
     * validate the header, loop until the end position, then check the end. Only the field
     * numbering, the defaults and the construction step differ between branches.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each case must build the same class that the matching case in newArray allocates. If a
        // case number changes here but not there, arrays of the wrong type are returned for typed
        // lists.
        switch(kind) {
            case 0: {
                // The loop below uses the returned value as an exclusive end position for this
                // object's fields. Any field reader that consumes more or fewer bytes than its
                // field holds would shift every later id read.
                int header = ParcelReader.validateObjectHeader(parcel);
                // The defaults for fields 1 and 2 come from static fields of zzj rather than null.
                // A parcel that omits field 1 or 2 therefore passes those shared values to the
                // constructor unchanged.
                zzs request = zzj.v;
                List clients = zzj.u;
                String str = null;
                // The loop stops as soon as the position reaches the end position. An object with
                // no fields, where the header's end position equals the current position, runs
                // zero iterations and uses only the defaults.
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    // The cast keeps only the low 16 bits of the int as the field number, while
                    // the full int still goes to the reader method. For example, 0x00080003
                    // selects case 3, and its upper bits are ignored by the switch.
                    switch ((char)id) {
                        case 1:
                            request = (zzs)ParcelReader.createParcelable(parcel, id, zzs.CREATOR);
                            break;
                        case 2:
                            clients = ParcelReader.createTypedList(parcel, id, ClientIdentity.CREATOR);
                            break;
                        case 3:
                            str = ParcelReader.createString(parcel, id);
                            break;
                        default:
                            // Ids this branch does not recognise are skipped instead of failing.
                            // This lets the same reader accept parcels that carry extra fields it
                            // does not know.
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                // Runs after the loop, with the same end position, so each branch ends with the
                // same call no matter which fields were present.
                ParcelReader.ensureAtEnd(parcel, header);
                // Field ids are 1 request, 2 clients and 3 str, and the constructor takes them in
                // that same order. A missing field 3 leaves str null.
                return new zzj(request, clients, str);
            }
            // Field 2 holds a nested zzj, read with zzj.CREATOR, so this branch depends on
            // whatever creator zzj exposes. Fields 3 and 4 are two separate binders that are read
            // the same way.
            case 1: {
                int header = ParcelReader.validateObjectHeader(parcel);
                zzj request = null;
                IBinder binder = null;
                IBinder secondBinder = null;
                // operation defaults to 1 rather than 0, so a parcel that omits field 1 builds a
                // zzl with operation 1.
                int operation = 1;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            operation = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            request = (zzj)ParcelReader.createParcelable(parcel, id, zzj.CREATOR);
                            break;
                        case 3:
                            binder = ParcelReader.readIBinder(parcel, id);
                            break;
                        case 4:
                            secondBinder = ParcelReader.readIBinder(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Constructor order is operation, request, binder, secondBinder. This matches
                // field ids 1, 2, 3 and 4, even though the locals are declared in a different
                // order.
                return new zzl(operation, request, binder, secondBinder);
            }
            // ConnectionResult: field 1 version, field 2 status code, field 3 a nested
            // PendingIntent, and field 4 the message. Both ints default to 0 and both objects
            // default to null.
            case 2: {
                int header = ParcelReader.validateObjectHeader(parcel);
                PendingIntent pendingIntent = null;
                String message = null;
                int version = 0;
                int statusCode = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            version = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            statusCode = ParcelReader.readInt(parcel, id);
                            break;
                        case 3:
                            pendingIntent = (PendingIntent)ParcelReader.createParcelable(parcel, id, PendingIntent.CREATOR);
                            break;
                        case 4:
                            message = ParcelReader.createString(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The constructor takes the fields in id order 1 to 4. An empty object therefore
                // yields version 0, status 0, no PendingIntent and a null message.
                return new ConnectionResult(version, statusCode, pendingIntent, message);
            }
            // Feature: field 1 name, field 2 code and field 3 version. The constructor takes code
            // first, so the argument order differs from the field order.
            case 3: {
                int header = ParcelReader.validateObjectHeader(parcel);
                // version defaults to -1, not 0. A parcel without field 3 yields a Feature whose
                // version is -1, which tells it apart from one that explicitly stores 0.
                long version = -1L;
                int code = 0;
                String name = null;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            name = ParcelReader.createString(parcel, id);
                            break;
                        case 2:
                            code = ParcelReader.readInt(parcel, id);
                            break;
                        case 3:
                            version = ParcelReader.readLong(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Arguments are code, name and version. A reordering here would swap values
                // silently, because code and version have different types only through the long
                // widening.
                return new Feature(code, name, version);
            }
            // Builds com.google.android.gms.common.zzo, not a location type. Field 4 is a binder
            // that sits between the boolean fields 2, 3, 5 and 6, so its position must be kept
            // when fields are added.
            case 4: {
                int header = ParcelReader.validateObjectHeader(parcel);
                String name = null;
                IBinder binder = null;
                boolean firstFlag = false;
                boolean secondFlag = false;
                boolean thirdFlag = false;
                boolean fourthFlag = false;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            name = ParcelReader.createString(parcel, id);
                            break;
                        case 2:
                            firstFlag = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 3:
                            secondFlag = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 4:
                            binder = ParcelReader.readIBinder(parcel, id);
                            break;
                        case 5:
                            thirdFlag = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 6:
                            fourthFlag = ParcelReader.readBoolean(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The constructor takes name, the flags from fields 2 and 3, the binder, and then
                // the flags from fields 5 and 6. This is id order, and all four flags default to
                // false.
                return new com.google.android.gms.common.zzo(name, firstFlag, secondFlag, binder, thirdFlag, fourthFlag);
            }
            // Builds com.google.android.gms.common.zzq. Field 1 is a boolean and field 2 a string,
            // while fields 3 and 4 are ints, so each id must use its matching reader.
            case 5: {
                int header = ParcelReader.validateObjectHeader(parcel);
                boolean flag = false;
                String name = null;
                int firstCode = 0;
                int secondCode = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            flag = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 2:
                            name = ParcelReader.createString(parcel, id);
                            break;
                        case 3:
                            firstCode = ParcelReader.readInt(parcel, id);
                            break;
                        case 4:
                            secondCode = ParcelReader.readInt(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The constructor wants the two ints first and the boolean last: firstCode (field
                // 3), secondCode (field 4), name (field 2) and flag (field 1). This is the reverse
                // of field order for the int and boolean groups.
                return new com.google.android.gms.common.zzq(firstCode, secondCode, name, flag);
            }
            // Builds com.google.android.gms.common.zzs, which is a different class from the
            // imported location zzs used in case 0 and the default branch. It must stay written
            // with its full name here and in newArray.
            case 6: {
                int header = ParcelReader.validateObjectHeader(parcel);
                boolean firstFlag = false;
                String name = null;
                IBinder binder = null;
                boolean secondFlag = false;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            name = ParcelReader.createString(parcel, id);
                            break;
                        case 2:
                            binder = ParcelReader.readIBinder(parcel, id);
                            break;
                        case 3:
                            firstFlag = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 4:
                            secondFlag = ParcelReader.readBoolean(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Argument order is name (field 1), binder (field 2), firstFlag (field 3) and
                // secondFlag (field 4). Both flags default to false.
                return new com.google.android.gms.common.zzs(name, binder, firstFlag, secondFlag);
            }
            // Scope: field 1 is an int and field 2 is the scope string. Without field 2, a Scope
            // with a null string is built.
            case 7: {
                int header = ParcelReader.validateObjectHeader(parcel);
                String scope = null;
                int version = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            version = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            scope = ParcelReader.createString(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The int comes before the string, which matches field ids 1 and 2.
                return new Scope(version, scope);
            }
            // Status: field 4 is a nested ConnectionResult, read with ConnectionResult.CREATOR.
            // That creator handles case 2 of this class's numbering only if it is such an
            // instance.
            case 8: {
                int header = ParcelReader.validateObjectHeader(parcel);
                int code = 0;
                String message = null;
                PendingIntent pendingIntent = null;
                ConnectionResult connectionResult = null;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            code = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            message = ParcelReader.createString(parcel, id);
                            break;
                        case 3:
                            pendingIntent = (PendingIntent)ParcelReader.createParcelable(parcel, id, PendingIntent.CREATOR);
                            break;
                        case 4:
                            connectionResult = (ConnectionResult)ParcelReader.createParcelable(parcel, id, ConnectionResult.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Arguments follow field ids 1 to 4. Missing objects stay null and a missing code
                // stays 0.
                return new Status(code, message, pendingIntent, connectionResult);
            }
            // GeofencingRequest: field 1 is a typed list of zzbe, field 2 an int, and fields 3 and
            // 4 strings. The two strings have different defaults, so an absent field 3 and an
            // absent field 4 produce different values.
            case 9: {
                int header = ParcelReader.validateObjectHeader(parcel);
                ArrayList list = null;
                int trigger = 0;
                String tag = null;
                // label starts as an empty string while tag starts as null. A parcel holding only
                // field 4 still passes "" for label.
                String label = "";
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            list = ParcelReader.createTypedList(parcel, id, zzbe.CREATOR);
                            break;
                        case 2:
                            trigger = ParcelReader.readInt(parcel, id);
                            break;
                        case 3:
                            label = ParcelReader.createString(parcel, id);
                            break;
                        case 4:
                            tag = ParcelReader.createString(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The constructor takes list, trigger, label and tag. These are fields 1, 2, 3 and
                // 4, so the label from field 3 comes before the tag from field 4.
                return new GeofencingRequest(list, trigger, label, tag);
            }
            // LocationAvailability is built with its no-argument constructor and then filled field
            // by field. Fields 1, 2 and 4 are ints, field 3 a long, and field 5 a typed zzbo
            // array.
            case 10: {
                int header = ParcelReader.validateObjectHeader(parcel);
                int firstStatus = 1;
                int secondStatus = 1;
                long timestamp = 0L;
                // Field 4 defaults to 1000, while fields 1 and 2 default to 1, so a parcel without
                // fields 1, 2 and 4 sets u to 1000 and r and s to 1.
                int status = 1000;
                zzbo[] array = null;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            firstStatus = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            secondStatus = ParcelReader.readInt(parcel, id);
                            break;
                        case 3:
                            timestamp = ParcelReader.readLong(parcel, id);
                            break;
                        case 4:
                            status = ParcelReader.readInt(parcel, id);
                            break;
                        case 5:
                            array = (zzbo[])ParcelReader.createTypedArray(parcel, id, zzbo.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The object is made first and then filled through direct field assignment. Any
                // checks the class's own constructors might run are not applied to these values.
                LocationAvailability availability = new LocationAvailability();
                availability.u = status;
                availability.r = firstStatus;
                availability.s = secondStatus;
                availability.t = timestamp;
                availability.v = array;
                return availability;
            }
            // LocationRequest is also filled by direct assignment after the loop. Nine numbered
            // fields map one to one onto locals, and every missing one keeps the default set just
            // below.
            case 11: {
                int header = ParcelReader.validateObjectHeader(parcel);
                // These defaults describe what an empty LocationRequest parcel decodes to:
                // priority from the named constant, interval 3600000, fastest interval 600000,
                // expiration Long.MAX_VALUE, count Integer.MAX_VALUE, and zero for displacement
                // and max wait.
                int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                long interval = 3600000L;
                long fastestInterval = 600000L;
                boolean explicitFastest = false;
                long expiration = Long.MAX_VALUE;
                long maxWait = 0L;
                boolean waitForAccurate = false;
                int updateCount = Integer.MAX_VALUE;
                float displacement = 0.0f;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            priority = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            interval = ParcelReader.readLong(parcel, id);
                            break;
                        case 3:
                            fastestInterval = ParcelReader.readLong(parcel, id);
                            break;
                        case 4:
                            explicitFastest = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 5:
                            expiration = ParcelReader.readLong(parcel, id);
                            break;
                        case 6:
                            updateCount = ParcelReader.readInt(parcel, id);
                            break;
                        case 7:
                            displacement = ParcelReader.readFloat(parcel, id);
                            break;
                        case 8:
                            maxWait = ParcelReader.readLong(parcel, id);
                            break;
                        case 9:
                            waitForAccurate = ParcelReader.readBoolean(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Assignment order does not matter because nothing is computed, but each local
                // must go to its own field. For example, field 8 (maxWait) lands in y and field 9
                // in z, even though y and z follow x (field 7).
                LocationRequest request = new LocationRequest();
                request.r = priority;
                request.s = interval;
                request.t = fastestInterval;
                request.u = explicitFastest;
                request.v = expiration;
                request.w = updateCount;
                request.x = displacement;
                request.y = maxWait;
                request.z = waitForAccurate;
                return request;
            }
            // LocationResult has a single field, a typed list of Location objects read with
            // Location.CREATOR.
            case 12: {
                int header = ParcelReader.validateObjectHeader(parcel);
                // The default comes from the static LocationResult.s, so an empty parcel yields a
                // LocationResult built from that shared list rather than from null.
                List locations = LocationResult.s;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            locations = ParcelReader.createTypedList(parcel, id, Location.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                return new LocationResult(locations);
            }
            // zzbj reads fields 1, 2 and 5. Ids 3 and 4 are not handled and go to skipUnknownField
            // like any other unknown id.
            case 13: {
                int header = ParcelReader.validateObjectHeader(parcel);
                // All three strings start as the same empty string through the chained
                // assignments. With only field 5 present, name and value stay "".
                String label = "";
                String name = label;
                String value = name;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            name = ParcelReader.createString(parcel, id);
                            break;
                        case 2:
                            value = ParcelReader.createString(parcel, id);
                            break;
                        case 5:
                            label = ParcelReader.createString(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The constructor takes label (field 5) first, then name (field 1) and value
                // (field 2).
                return new zzbj(label, name, value);
            }
            // LocationSettingsRequest: a typed list of LocationRequest in field 1, two booleans,
            // and a nested zzbj in field 5. The zzbj is read through zzbj.CREATOR, which may lead
            // back into case 13 of this class. Field 4 is skipped.
            case 14: {
                int header = ParcelReader.validateObjectHeader(parcel);
                ArrayList list = null;
                boolean firstFlag = false;
                boolean secondFlag = false;
                zzbj extra = null;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            list = ParcelReader.createTypedList(parcel, id, LocationRequest.CREATOR);
                            break;
                        case 2:
                            firstFlag = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 3:
                            secondFlag = ParcelReader.readBoolean(parcel, id);
                            break;
                        // Field 4 is absent from this switch, so a parcel that carries it has it
                        // skipped, and field 5 still decodes normally.
                        case 5:
                            extra = (zzbj)ParcelReader.createParcelable(parcel, id, zzbj.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Arguments follow field order 1, 2, 3 and then 5. A missing list or extra stays
                // null.
                return new LocationSettingsRequest(list, firstFlag, secondFlag, extra);
            }
            // LocationSettingsResult holds two nested objects, each read through its own class's
            // CREATOR. Either may be null if its field is absent.
            case 15: {
                int header = ParcelReader.validateObjectHeader(parcel);
                Status status = null;
                LocationSettingsStates locationSettingsStates = null;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            status = (Status)ParcelReader.createParcelable(parcel, id, Status.CREATOR);
                            break;
                        case 2:
                            locationSettingsStates = (LocationSettingsStates)ParcelReader.createParcelable(parcel, id, LocationSettingsStates.CREATOR);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                return new LocationSettingsResult(status, locationSettingsStates);
            }
            // LocationSettingsStates: six booleans in ids 1 to 6, all defaulting to false, passed
            // to the constructor in the same order.
            case 16: {
                int header = ParcelReader.validateObjectHeader(parcel);
                boolean gpsUsable = false;
                boolean networkLocationUsable = false;
                boolean bleUsable = false;
                boolean gpsPresent = false;
                boolean networkLocationPresent = false;
                boolean blePresent = false;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            gpsUsable = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 2:
                            networkLocationUsable = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 3:
                            bleUsable = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 4:
                            gpsPresent = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 5:
                            networkLocationPresent = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 6:
                            blePresent = ParcelReader.readBoolean(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                return new LocationSettingsStates(gpsUsable, networkLocationUsable, bleUsable, gpsPresent, networkLocationPresent, blePresent);
            }
            // zzbo: fields 1 and 2 are ints and fields 3 and 4 are longs. Case 10 reads arrays of
            // zzbo through zzbo.CREATOR.
            case 17: {
                int header = ParcelReader.validateObjectHeader(parcel);
                // Both times default to -1 and both ints default to 1. A field-less zzbo is
                // therefore (1, 1, -1, -1) rather than all zeros.
                long startTime = -1L;
                long endTime = -1L;
                int type = 1;
                int status = 1;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            type = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            status = ParcelReader.readInt(parcel, id);
                            break;
                        case 3:
                            startTime = ParcelReader.readLong(parcel, id);
                            break;
                        case 4:
                            endTime = ParcelReader.readLong(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Constructor order matches field ids 1 to 4.
                return new zzbo(type, status, startTime, endTime);
            }
            // zzbq: field 1 is a list of strings read with createStringList, field 2 a nested
            // PendingIntent, and field 3 a tag string.
            case 18: {
                int header = ParcelReader.validateObjectHeader(parcel);
                ArrayList ids = null;
                PendingIntent pendingIntent = null;
                // The tag defaults to "" while the id list and PendingIntent default to null.
                String tag = "";
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            ids = ParcelReader.createStringList(parcel, id);
                            break;
                        case 2:
                            pendingIntent = (PendingIntent)ParcelReader.createParcelable(parcel, id, PendingIntent.CREATOR);
                            break;
                        case 3:
                            tag = ParcelReader.createString(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                return new zzbq(ids, pendingIntent, tag);
            }
            // SleepClassifyEvent: nine fields, all ints except field 8, which is a boolean. Each
            // local defaults to 0 or false, and the constructor receives them in id order 1 to 9.
            case 19: {
                int header = ParcelReader.validateObjectHeader(parcel);
                int timestamp = 0;
                int confidence = 0;
                int motion = 0;
                int light = 0;
                int noise = 0;
                int lightDiff = 0;
                int nightness = 0;
                boolean lightDiffValid = false;
                int presenceConfidence = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            timestamp = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            confidence = ParcelReader.readInt(parcel, id);
                            break;
                        case 3:
                            motion = ParcelReader.readInt(parcel, id);
                            break;
                        case 4:
                            light = ParcelReader.readInt(parcel, id);
                            break;
                        case 5:
                            noise = ParcelReader.readInt(parcel, id);
                            break;
                        case 6:
                            lightDiff = ParcelReader.readInt(parcel, id);
                            break;
                        case 7:
                            nightness = ParcelReader.readInt(parcel, id);
                            break;
                        case 8:
                            lightDiffValid = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 9:
                            presenceConfidence = ParcelReader.readInt(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Argument order equals field ids 1 to 9. Adding a field means adding it both to
                // the switch and to this call in the same position.
                return new SleepClassifyEvent(timestamp, confidence, motion, light, noise, lightDiff, nightness, lightDiffValid, presenceConfidence);
            }
            // SleepSegmentEvent: fields 1 and 2 are long times, and fields 3 to 5 are ints.
            case 20: {
                int header = ParcelReader.validateObjectHeader(parcel);
                int status = 0;
                int firstExtra = 0;
                long startTime = 0L;
                long endTime = 0L;
                int secondExtra = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            startTime = ParcelReader.readLong(parcel, id);
                            break;
                        case 2:
                            endTime = ParcelReader.readLong(parcel, id);
                            break;
                        case 3:
                            status = ParcelReader.readInt(parcel, id);
                            break;
                        case 4:
                            firstExtra = ParcelReader.readInt(parcel, id);
                            break;
                        case 5:
                            secondExtra = ParcelReader.readInt(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The constructor takes the three ints first, in the order field 3, field 4, field
                // 5, and then the two times from fields 1 and 2. A parcel with start 100 and end
                // 200 becomes (status, firstExtra, secondExtra, 100, 200).
                return new SleepSegmentEvent(status, firstExtra, secondExtra, startTime, endTime);
            }
            // SleepSegmentRequest: a typed list of zzbx read with zzbx.CREATOR, and an int.
            case 21: {
                // Declaring the list before calling validateObjectHeader changes nothing, because
                // only the header call touches the parcel before the loop.
                ArrayList list = null;
                int header = ParcelReader.validateObjectHeader(parcel);
                int type = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            list = ParcelReader.createTypedList(parcel, id, zzbx.CREATOR);
                            break;
                        case 2:
                            type = ParcelReader.readInt(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                return new SleepSegmentRequest(list, type);
            }
            // zzbx: four ints in ids 1 to 4, all defaulting to 0 and passed in the same order.
            // Case 21 decodes lists of these.
            case 22: {
                int header = ParcelReader.validateObjectHeader(parcel);
                int type = 0;
                int status = 0;
                int start = 0;
                int end = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            type = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            status = ParcelReader.readInt(parcel, id);
                            break;
                        case 3:
                            start = ParcelReader.readInt(parcel, id);
                            break;
                        case 4:
                            end = ParcelReader.readInt(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                return new zzbx(type, status, start, end);
            }
            // ActivityRecognitionResult: a typed list of DetectedActivity, two longs, an int and a
            // Bundle. After reading, the list and times are checked before they are stored.
            case 23: {
                ArrayList list = null;
                Bundle extras = null;
                long time = 0L;
                long elapsedTime = 0L;
                int detectorInfo = 0;
                // The header is read after the locals are set up. The parcel position is the same
                // as in other branches, because declaring locals does not move it.
                int header = ParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            list = ParcelReader.createTypedList(parcel, id, DetectedActivity.CREATOR);
                            break;
                        case 2:
                            time = ParcelReader.readLong(parcel, id);
                            break;
                        case 3:
                            elapsedTime = ParcelReader.readLong(parcel, id);
                            break;
                        case 4:
                            detectorInfo = ParcelReader.readInt(parcel, id);
                            break;
                        case 5:
                            extras = ParcelReader.createBundle(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                // The end check runs before the argument checks, so a parcel is consumed fully up
                // to its end position even when its values then fail the checks.
                ParcelReader.ensureAtEnd(parcel, header);
                ActivityRecognitionResult result = new ActivityRecognitionResult();
                // The condition is false when field 1 is missing (list stays null) or holds an
                // empty list. Either case reaches Checks.checkArgument with false.
                Checks.checkArgument("Must have at least 1 detected activity", list != null && list.size() > 0);
                // Both times must be strictly positive. Since both default to 0, a parcel missing
                // field 2 or field 3 makes this condition false, and so does one that stores a
                // negative time.
                Checks.checkArgument("Must set times", time > 0L && elapsedTime > 0L);
                result.r = list;
                result.s = time;
                result.t = elapsedTime;
                result.u = detectorInfo;
                result.v = extras;
                return result;
            }
            // ActivityTransition: field 1 is the activity type and field 2 the transition type.
            // The constructor takes the activity type first, matching the ids.
            case 24: {
                int header = ParcelReader.validateObjectHeader(parcel);
                int transitionType = 0;
                int activityType = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            activityType = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            transitionType = ParcelReader.readInt(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // Two ints only; an empty object yields (0, 0).
                return new ActivityTransition(activityType, transitionType);
            }
            // ActivityTransitionEvent extends the layout of case 24 with a long in field 3. Fields
            // 1 and 2 mean the same as there.
            case 25: {
                int header = ParcelReader.validateObjectHeader(parcel);
                int transitionType = 0;
                int activityType = 0;
                long elapsedTime = 0L;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            activityType = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            transitionType = ParcelReader.readInt(parcel, id);
                            break;
                        case 3:
                            elapsedTime = ParcelReader.readLong(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                return new ActivityTransitionEvent(activityType, transitionType, elapsedTime);
            }
            // ActivityTransitionRequest: two typed lists and two strings, with the lists in fields
            // 1 and 3 and the strings in 2 and 4. Field 1 is read with ActivityTransition.CREATOR.
            case 26: {
                int header = ParcelReader.validateObjectHeader(parcel);
                ArrayList transitions = null;
                ArrayList clients = null;
                String tag = null;
                String contextTag = null;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            transitions = ParcelReader.createTypedList(parcel, id, ActivityTransition.CREATOR);
                            break;
                        case 2:
                            tag = ParcelReader.createString(parcel, id);
                            break;
                        case 3:
                            clients = ParcelReader.createTypedList(parcel, id, ClientIdentity.CREATOR);
                            break;
                        case 4:
                            contextTag = ParcelReader.createString(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The constructor takes transitions, tag, clients and contextTag, which is id
                // order 1 to 4. Any missing value is null.
                return new ActivityTransitionRequest(transitions, tag, clients, contextTag);
            }
            // ActivityTransitionResult: a typed list of events read with
            // ActivityTransitionEvent.CREATOR, and a Bundle. Unlike case 23, no check is applied
            // to the list here.
            case 27: {
                ArrayList list = null;
                Bundle bundle = null;
                int header = ParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            list = ParcelReader.createTypedList(parcel, id, ActivityTransitionEvent.CREATOR);
                            break;
                        case 2:
                            bundle = ParcelReader.createBundle(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                return new ActivityTransitionResult(list, bundle);
            }
            // DetectedActivity is built with its no-argument constructor and then filled. Both
            // ints default to 0.
            case 28: {
                int header = ParcelReader.validateObjectHeader(parcel);
                int type = 0;
                int confidence = 0;
                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            type = ParcelReader.readInt(parcel, id);
                            break;
                        case 2:
                            confidence = ParcelReader.readInt(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The values go straight into fields r and s after construction. Case 23 reads
                // lists of these objects.
                DetectedActivity activity = new DetectedActivity();
                activity.r = type;
                activity.s = confidence;
                return activity;
            }
            // Every kind not handled above lands here, so a creator built with, for example, kind
            // 29 or -1 decodes this layout. This is the location zzs imported at the top, the one
            // used as field 1 in case 0.
            default: {
                int header = ParcelReader.validateObjectHeader(parcel);
                // Defaults: interval 50, expiration Long.MAX_VALUE, distance 0, flag true and max
                // count Integer.MAX_VALUE. Only flag defaults to true among the booleans of this
                // class.
                long interval = 50L;
                long expiration = Long.MAX_VALUE;
                float distance = 0.0f;
                boolean flag = true;
                int maxCount = Integer.MAX_VALUE;

                while (parcel.dataPosition() < header) {
                    int id = parcel.readInt();
                    switch ((char)id) {
                        case 1:
                            flag = ParcelReader.readBoolean(parcel, id);
                            break;
                        case 2:
                            interval = ParcelReader.readLong(parcel, id);
                            break;
                        case 3:
                            distance = ParcelReader.readFloat(parcel, id);
                            break;
                        case 4:
                            expiration = ParcelReader.readLong(parcel, id);
                            break;
                        case 5:
                            maxCount = ParcelReader.readInt(parcel, id);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, id);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, header);
                // The constructor takes flag, interval, distance, expiration and maxCount, which
                // is field order 1 to 5.
                return new zzs(flag, interval, distance, expiration, maxCount);
            }
        }
    }

    /**
     * Allocates an empty array of the class the same kind decodes, filled with nulls. size is
     * passed straight to the array creation, so a negative size throws NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int size) {
        // Each case must list the same class as the matching createFromParcel case. Case 6 uses
        // the fully named common zzs, while the default uses the imported location zzs.
        switch(kind) {
            case 0:
                return new zzj[size];
            case 1:
                return new zzl[size];
            case 2:
                return new ConnectionResult[size];
            case 3:
                return new Feature[size];
            case 4:
                return new com.google.android.gms.common.zzo[size];
            case 5:
                return new com.google.android.gms.common.zzq[size];
            case 6:
                return new com.google.android.gms.common.zzs[size];
            case 7:
                return new Scope[size];
            case 8:
                return new Status[size];
            case 9:
                return new GeofencingRequest[size];
            case 10:
                return new LocationAvailability[size];
            case 11:
                return new LocationRequest[size];
            case 12:
                return new LocationResult[size];
            case 13:
                return new zzbj[size];
            case 14:
                return new LocationSettingsRequest[size];
            case 15:
                return new LocationSettingsResult[size];
            case 16:
                return new LocationSettingsStates[size];
            case 17:
                return new zzbo[size];
            case 18:
                return new zzbq[size];
            case 19:
                return new SleepClassifyEvent[size];
            case 20:
                return new SleepSegmentEvent[size];
            case 21:
                return new SleepSegmentRequest[size];
            case 22:
                return new zzbx[size];
            case 23:
                return new ActivityRecognitionResult[size];
            case 24:
                return new ActivityTransition[size];
            case 25:
                return new ActivityTransitionEvent[size];
            case 26:
                return new ActivityTransitionRequest[size];
            case 27:
                return new ActivityTransitionResult[size];
            case 28:
                return new DetectedActivity[size];
            // Mirrors the default branch of createFromParcel, so out-of-range kinds still give
            // arrays that match the objects they decode.
            default:
                return new zzs[size];
        }
    }
}
