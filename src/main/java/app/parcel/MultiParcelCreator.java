/*
 * Turns Android Parcels back into objects for a fixed set of library types and allocates typed
 * arrays for them, with the int given at construction deciding which type one instance handles.
 * createFromParcel switches on that int. Every branch except kind 12 reads one object framed by
 * ParcelReader.validateObjectHeader, dispatches tagged fields by id up to the returned end, calls
 * ensureAtEnd, and then calls the type's constructor or fills its fields. newArray switches on the
 * same int, so each array matches the objects built for that kind. The static
 * writeGetServiceRequest uses ParcelWriter to produce the tagged layout that kind 15 reads back,
 * so the two must agree on every id and encoding. The only state is the final kind field, so one
 * instance can serve any number of reads in any order.
 */
package app.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.zax;
import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.common.internal.zzk;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zac;
import com.google.android.gms.common.server.response.FastJsonResponse$Field;
import com.google.android.gms.common.server.response.zam;
import com.google.android.gms.location.places.PlaceReport;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zai;
import com.google.android.gms.signin.internal.zak;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import writer.ParcelWriter;
import reader.ParcelReader;

/** Parcelable creator that reads or allocates one of several types, chosen by {@code kind}. */
public final class MultiParcelCreator implements Parcelable.Creator {
    /**
     * kind is fixed at construction and selects both the layout read in createFromParcel and the
     * array type in newArray. Values 0 to 28 have their own branches. Every other value, negative
     * ones included, takes the default branch in both methods.
     */
    public final int kind;

    /**
     * No range check is made here, so a mistyped kind is not reported at construction. It shows up
     * only when createFromParcel reads the parcel with another type's layout.
     */
    public MultiParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Writes a GetServiceRequest under the same ids that kind 15 of createFromParcel reads.
     * Changing an id on one side only makes the reader skip that value and keep its default.
     */
    public static void writeGetServiceRequest(GetServiceRequest getServiceRequest, Parcel parcel, int flags) {
        // The position returned here must be passed to finishObjectHeader, and every field write
        // has to come between the two calls.
        int start = ParcelWriter.beginObjectHeader(parcel, 20293);
        // Fields r, s and t go out under ids 1, 2 and 3. Kind 15 reads them with readInt and
        // passes them as the first three GetServiceRequest constructor arguments, in that order.
        int field1 = getServiceRequest.r;
        // Each int field gets a header declaring 4 bytes, matching the single writeInt after it.
        // Writing a value of another size after such a header would put the stream out of step.
        ParcelWriter.writeHeader(parcel, 1, 4);
        // The reader dispatches by id, so putting these writes in another order would still
        // rebuild the same request. Only the id given to writeHeader ties a value to its
        // constructor slot.
        parcel.writeInt(field1);
        int field2 = getServiceRequest.s;
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(field2);
        int field3 = getServiceRequest.t;
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(field3);
        // String u goes under id 4 and E goes under id 15. Kind 15 reads both with createString
        // and passes them as the fourth and last constructor arguments.
        ParcelWriter.writeString(parcel, 4, getServiceRequest.u);
        // The binder v is written under id 5 and read back with readIBinder, and it becomes the
        // fifth constructor argument.
        ParcelWriter.writeIBinder(parcel, 5, getServiceRequest.v);
        // flags are passed unchanged to the nested arrays and Parcelables.
        ParcelWriter.writeTypedArray(parcel, 6, getServiceRequest.w, flags);
        // Bundle x is written under id 7. Kind 15 starts from a fresh empty Bundle and keeps it
        // only when no id 7 header arrives.
        ParcelWriter.writeBundle(parcel, 7, getServiceRequest.x);
        // Account y under id 8 is read back with Account.CREATOR, so the object written here must
        // be one that creator can rebuild.
        ParcelWriter.writeParcelable(parcel, 8, getServiceRequest.y, flags);
        // Ids jump from 8 to 10, and nothing is written under 9.
        ParcelWriter.writeTypedArray(parcel, 10, getServiceRequest.z, flags);
        ParcelWriter.writeTypedArray(parcel, 11, getServiceRequest.A, flags);
        // B under id 12, C under 13 and D under 14 use the same 4-byte framing as the first three
        // ints.
        boolean field12 = getServiceRequest.B;
        ParcelWriter.writeHeader(parcel, 12, 4);
        // Booleans go out as int 1 or 0 under a 4-byte header. Kind 15 reads them back with
        // readBoolean.
        parcel.writeInt(field12 ? 1 : 0);
        int field13 = getServiceRequest.C;
        ParcelWriter.writeHeader(parcel, 13, 4);
        parcel.writeInt(field13);
        boolean field14 = getServiceRequest.D;
        ParcelWriter.writeHeader(parcel, 14, 4);
        parcel.writeInt(field14 ? 1 : 0);
        ParcelWriter.writeString(parcel, 15, getServiceRequest.E);
        ParcelWriter.finishObjectHeader(parcel, start);
    }

    /**
     * The result is typed as Object, so callers cast it to the type for this instance's kind.
     * newArray below follows the same kind-to-type mapping.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each branch reads one object framed by validateObjectHeader. Fields are read until the
        // position reaches the returned end, the low 16 bits of each header select the field, and
        // ids with no branch go to skipUnknownField. end is then passed to ensureAtEnd. Fields may
        // come in any order. A repeated id overwrites the earlier value, and an absent one keeps
        // its initial 0, false or null.
        switch (kind) {
            // Kind 0 builds a RemoteMessage whose only parcelled content is a Bundle under id 2.
            case 0: {
                Bundle bundle = null;
                // end is compared with dataPosition in the loop, so it is an absolute parcel
                // position, not a length. When no fields lie before end, the loop body never runs
                // and every local keeps its starting value.
                int end = ParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    // Reading the header moves the position past one int. The value-reading call
                    // that follows then starts at the field body.
                    int header = parcel.readInt();
                    // Only field 2 is read for this kind; every other id is skipped.
                    if ((65535 & header) != 2) {
                        // Skipping keeps the loop in step. An unread field under an id other than
                        // 2 would otherwise have its body read as the next header.
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        bundle = ParcelReader.createBundle(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // RemoteMessage is built with no arguments and the bundle is assigned afterward. r
                // is null when field 2 was absent.
                RemoteMessage remoteMessage = new RemoteMessage();
                remoteMessage.r = bundle;
                return remoteMessage;
            }
            // Kind 1 rebuilds a BitmapTeleporter from an int under id 1, a ParcelFileDescriptor
            // under id 2 and another int under id 3.
            case 1: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField3 = 0;
                int intField1 = 0;
                ParcelFileDescriptor parcelFileDescriptor = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    // Ids are tested as 1, then not 2, then not 3, with the skip nested inside.
                    // The result is the same as a plain switch on the three ids.
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        if (fieldId != 3) {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            intField3 = ParcelReader.readInt(parcel, header);
                        }
                    } else {
                        // The descriptor is rebuilt by ParcelFileDescriptor.CREATOR. It stays null
                        // when id 2 is missing, so BitmapTeleporter may receive a null descriptor.
                        parcelFileDescriptor = (ParcelFileDescriptor) ParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow ids 1, 2 and 3 in order, and missing ints reach the constructor
                // as 0.
                return new BitmapTeleporter(intField1, parcelFileDescriptor, intField3);
            }
            // Kind 2 reads a DataHolder from column names (id 1), a CursorWindow array (id 2), an
            // int (id 3), a Bundle (id 4) and an int under id 1000. It then fills t, x and y on
            // the result itself instead of leaving them to the constructor.
            case 2: {
                String[] columns = null;
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField3 = 0;
                CursorWindow[] windows = null;
                Bundle bundle = null;
                // Id 1000 is far above the other ids but still fits in the 16 bits the header mask
                // keeps, so it dispatches like any small id.
                int intField1000 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        // The declared size of field 1 decides how it is read. Zero leaves columns
                        // null rather than an empty array.
                        int size = ParcelReader.readSize(parcel, header);
                        // The position is saved right after readSize returns, so dataPosition +
                        // size is where field 1 ends.
                        int dataPosition = parcel.dataPosition();
                        if (size != 0) {
                            // createStringArray is Parcel's own reader rather than a ParcelReader
                            // call, which is why the position has to be set by hand afterward.
                            columns = parcel.createStringArray();
                            // After the array is read, the position is moved to the field's
                            // declared end. Bytes the string array did not consume are passed
                            // over, and the next header is read from the right place.
                            parcel.setDataPosition(dataPosition + size);
                        } else {
                            columns = null;
                        }
                    } else if (fieldId != 2) {
                        if (fieldId == 3) {
                            intField3 = ParcelReader.readInt(parcel, header);
                        } else if (fieldId != 4) {
                            if (fieldId != 1000) {
                                ParcelReader.skipUnknownField(parcel, header);
                            } else {
                                intField1000 = ParcelReader.readInt(parcel, header);
                            }
                        } else {
                            bundle = ParcelReader.createBundle(parcel, header);
                        }
                    } else {
                        // Each window is rebuilt by CursorWindow.CREATOR, and the array stays null
                        // when id 2 is missing.
                        windows = (CursorWindow[]) ParcelReader.createTypedArray(parcel, header, CursorWindow.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // columns, windows and bundle are still null here if their fields were absent.
                DataHolder dataHolder = new DataHolder(intField1000, columns, windows, intField3, bundle);
                // Map each column name to its index
                dataHolder.t = new Bundle();
                // index serves both as the loop counter and as the stored value. For example,
                // columns {"name", "age"} give t the entries name to 0 and age to 1.
                int index = 0;
                while (true) {
                    String[] columnNames = dataHolder.s;
                    // The bound is read from dataHolder.s on every pass rather than from the local
                    // columns array.
                    if (index >= columnNames.length) {
                        break;
                    }
                    // Bundle.putInt replaces an existing key, so if a column name repeats, the
                    // later index is the one kept.
                    dataHolder.t.putInt(columnNames[index], index);
                    index++;
                }
                // Record the running row offset of each window
                CursorWindow[] holderWindows = dataHolder.u;
                // The table is sized from dataHolder.u as read back from the constructed object,
                // giving one slot per window there.
                dataHolder.x = new int[holderWindows.length];
                // totalRows starts at 0, which is also the value y receives when the window array
                // is empty.
                int totalRows = 0;
                // The loop visits the windows of dataHolder.u in array order, so offset slot i
                // always belongs to window i.
                for (int i = 0; i < holderWindows.length; i++) {
                    // Each slot takes the value left by the previous window, so the first offset
                    // is always 0. An empty window array leaves a zero-length offset table.
                    dataHolder.x[i] = totalRows;
                    // The bracketed term cancels the running total, so after each window totalRows
                    // equals that window's start position plus its row count. Windows starting at
                    // 0 with 10 rows and at 10 with 5 rows give offsets 0 and 10 and a final total
                    // of 15. If the second window starts at 8 instead, the offsets are still 0 and
                    // 10, but the total ends at 13.
                    totalRows += holderWindows[i].getNumRows() - (totalRows - holderWindows[i].getStartPosition());
                }
                dataHolder.y = totalRows;
                // t, x and y are assigned after construction, so the holder is complete only once
                // this branch returns.
                return dataHolder;
            }
            // Kind 3 rebuilds a PlaceReport from an int under id 1 and three strings under ids 2,
            // 3 and 4, passed in id order. A missing string stays null.
            case 3: {
                int end = ParcelReader.validateObjectHeader(parcel);
                String stringField2 = null;
                String stringField3 = null;
                String stringField4 = null;
                int intField1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = ParcelReader.createString(parcel, header);
                    } else if (fieldId != 3) {
                        if (fieldId != 4) {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            stringField4 = ParcelReader.createString(parcel, header);
                        }
                    } else {
                        stringField3 = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new PlaceReport(intField1, stringField2, stringField3, stringField4);
            }
            // Kind 4 rebuilds a ClientIdentity from an int under id 1 and a string under id 2, in
            // id order.
            case 4: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            stringField2 = ParcelReader.createString(parcel, header);
                        }
                    } else {
                        intField1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ClientIdentity(intField1, stringField2);
            }
            // Kind 5 rebuilds a TelemetryData from an int under id 1 and a list under id 2 whose
            // elements are decoded by MethodInvocation.CREATOR.
            case 5: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                ArrayList<MethodInvocation> invocations = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            ParcelReader.skipUnknownField(parcel, header);
                        } else {
                            // The list stays null, not empty, when id 2 is missing.
                            invocations = ParcelReader.createTypedList(parcel, header, MethodInvocation.CREATOR);
                        }
                    } else {
                        intField1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new TelemetryData(intField1, invocations);
            }
            // Kind 6 rebuilds a MethodInvocation from nine fields: ints under ids 1, 2, 3, 8 and
            // 9, longs under ids 4 and 5, and strings under ids 6 and 7.
            case 6: {
                int end = ParcelReader.validateObjectHeader(parcel);
                // Ids 4 and 5 hold long values and are read with readLong, and both default to 0
                // when missing.
                long longField4 = 0;
                long longField5 = 0;
                String stringField6 = null;
                String stringField7 = null;
                int intField1 = 0;
                int intField2 = 0;
                int intField3 = 0;
                // Field 9 starts at -1 rather than 0, so a parcel without it builds a
                // MethodInvocation carrying -1 in that place.
                int intField9 = -1;
                int intField8 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // A switch is used here, but the dispatch is the same as in the if chains of
                    // other kinds. The masked id picks the reader, and any other id is skipped.
                    switch (65535 & header) {
                        case 1:
                            intField1 = ParcelReader.readInt(parcel, header);
                            break;
                        case 2:
                            intField2 = ParcelReader.readInt(parcel, header);
                            break;
                        case 3:
                            intField3 = ParcelReader.readInt(parcel, header);
                            break;
                        case 4:
                            longField4 = ParcelReader.readLong(parcel, header);
                            break;
                        case 5:
                            longField5 = ParcelReader.readLong(parcel, header);
                            break;
                        case 6:
                            stringField6 = ParcelReader.createString(parcel, header);
                            break;
                        case 7:
                            stringField7 = ParcelReader.createString(parcel, header);
                            break;
                        case 8:
                            intField8 = ParcelReader.readInt(parcel, header);
                            break;
                        case 9:
                            intField9 = ParcelReader.readInt(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow ids 1 to 9 in order, so the -1 default reaches the last
                // argument when id 9 is missing.
                return new MethodInvocation(intField1, intField2, intField3, longField4, longField5, stringField6, stringField7, intField8, intField9);
            }
            // Kind 7 builds a zat from an int (id 1), an Account (id 2), an int (id 3) and a
            // GoogleSignInAccount (id 4), in id order. The two accounts stay null when missing.
            case 7: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                int intField3 = 0;
                Account account = null;
                GoogleSignInAccount googleSignInAccount = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        account = (Account) ParcelReader.createParcelable(parcel, header, Account.CREATOR);
                    } else if (fieldId == 3) {
                        intField3 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        googleSignInAccount = (GoogleSignInAccount) ParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zat(intField1, account, intField3, googleSignInAccount);
            }
            // Kind 8 builds a zav from an int (id 1), a binder (id 2), a ConnectionResult (id 3)
            // and two booleans (ids 4 and 5), in id order.
            case 8: {
                int end = ParcelReader.validateObjectHeader(parcel);
                ConnectionResult connectionResult = null;
                IBinder binder = null;
                boolean booleanField4 = false;
                boolean booleanField5 = false;
                int intField1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        // The binder is read with readIBinder rather than through a creator, and
                        // it stays null when id 2 is missing.
                        binder = ParcelReader.readIBinder(parcel, header);
                    } else if (fieldId == 3) {
                        connectionResult = (ConnectionResult) ParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId == 4) {
                        booleanField4 = ParcelReader.readBoolean(parcel, header);
                    } else if (fieldId != 5) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        booleanField5 = ParcelReader.readBoolean(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zav(intField1, binder, connectionResult, booleanField4, booleanField5);
            }
            // Kind 9 builds a zax from three ints under ids 1 to 3 and a Scope array under id 4,
            // in id order. The array stays null when missing.
            case 9: {
                int end = ParcelReader.validateObjectHeader(parcel);
                Scope[] scopes = null;
                int intField1 = 0;
                int intField2 = 0;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        intField2 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 3) {
                        intField3 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        scopes = (Scope[]) ParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zax(intField1, intField2, intField3, scopes);
            }
            // Kind 10 reads an int, two booleans and two more ints under ids 1 to 5 into a
            // RootTelemetryConfiguration.
            case 10: {
                int end = ParcelReader.validateObjectHeader(parcel);
                boolean booleanField2 = false;
                boolean booleanField3 = false;
                int intField4 = 0;
                int intField5 = 0;
                int intField1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        booleanField2 = ParcelReader.readBoolean(parcel, header);
                    } else if (fieldId == 3) {
                        booleanField3 = ParcelReader.readBoolean(parcel, header);
                    } else if (fieldId == 4) {
                        intField4 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 5) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intField5 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Constructor order differs from field ids: 1, 4, 5, 2, 3.
                return new RootTelemetryConfiguration(intField1, intField4, intField5, booleanField2, booleanField3);
            }
            // Kind 11 builds a zzak from a single int under id 1. Every other id is skipped, and a
            // missing id 1 gives 0.
            case 11: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((65535 & header) != 1) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intField1 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zzak(intField1);
            }
            case 12:
                // This kind has no header framing here. The parcel is handed straight to the
                // BinderWrapper constructor, and no end check runs in this method.
                return new BinderWrapper(parcel);
            // Kind 13 reads a Bundle (id 1), a Feature array (id 2), an int (id 3) and a nested
            // ConnectionTelemetryConfiguration (id 4) into a zzk.
            case 13: {
                int end = ParcelReader.validateObjectHeader(parcel);
                Bundle bundle = null;
                ConnectionTelemetryConfiguration connectionTelemetryConfiguration = null;
                Feature[] features = null;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        bundle = ParcelReader.createBundle(parcel, header);
                    } else if (fieldId == 2) {
                        features = (Feature[]) ParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
                    } else if (fieldId == 3) {
                        intField3 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // The nested configuration is decoded by
                        // ConnectionTelemetryConfiguration.CREATOR, the same type that kind 14
                        // builds.
                        connectionTelemetryConfiguration = (ConnectionTelemetryConfiguration) ParcelReader.createParcelable(parcel, header, ConnectionTelemetryConfiguration.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // The object is built with no arguments and filled by assignment. Absent fields
                // leave r, s and u null and t at 0.
                zzk result = new zzk();
                result.r = bundle;
                result.s = features;
                result.t = intField3;
                result.u = connectionTelemetryConfiguration;
                return result;
            }
            // Kind 14 builds a ConnectionTelemetryConfiguration from six fields. The first is a
            // RootTelemetryConfiguration decoded by its CREATOR, followed by two booleans, an int
            // array, an int and a second int array.
            case 14: {
                int end = ParcelReader.validateObjectHeader(parcel);
                RootTelemetryConfiguration rootTelemetryConfiguration = null;
                int[] intArrayField4 = null;
                int[] intArrayField6 = null;
                boolean booleanField2 = false;
                boolean booleanField3 = false;
                int intField5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The switch uses the same dispatch as kind 6, and ids above 6 or equal to 0
                    // go to the default and are skipped.
                    switch (65535 & header) {
                        case 1:
                            rootTelemetryConfiguration = (RootTelemetryConfiguration) ParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                            break;
                        case 2:
                            booleanField2 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case 3:
                            booleanField3 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case 4:
                            // The int arrays under ids 4 and 6 stay null, not empty, when missing.
                            intArrayField4 = ParcelReader.createIntArray(parcel, header);
                            break;
                        case 5:
                            intField5 = ParcelReader.readInt(parcel, header);
                            break;
                        case 6:
                            intArrayField6 = ParcelReader.createIntArray(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow ids 1 to 6 in order.
                return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, booleanField2, booleanField3, intArrayField4, intField5, intArrayField6);
            }
            // Kind 15 reads the layout that writeGetServiceRequest writes: ids 1 to 15 with 9
            // unused.
            case 15: {
                int end = ParcelReader.validateObjectHeader(parcel);
                // Both feature fields start from GetServiceRequest.G and scopes from
                // GetServiceRequest.F. A request without fields 6, 10 or 11 is built with those
                // values rather than null.
                Feature[] featuresField11 = GetServiceRequest.G;
                IBinder binder = null;
                String stringField4 = null;
                String stringField15 = null;
                // featuresField10 copies the reference held in featuresField11 before any field is
                // read. Both therefore start as the same GetServiceRequest.G array and only
                // diverge when id 10 or 11 replaces one of them.
                Feature[] featuresField10 = featuresField11;
                // The bundle starts as a new empty Bundle and is replaced only when field 7 is
                // present.
                Bundle bundle = new Bundle();
                // scopes keeps GetServiceRequest.F unless id 6 is present.
                Scope[] scopes = GetServiceRequest.F;
                Account account = null;
                int intField1 = 0;
                int intField2 = 0;
                int intField3 = 0;
                // Booleans 12 and 14 default to false, and int 13 defaults to 0, when their ids
                // are missing.
                boolean booleanField12 = false;
                int intField13 = 0;
                boolean booleanField14 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Cases 1 to 8 and 10 to 15 each take one id. Id 0 and any id above 15 fall to
                    // the default as well.
                    switch (65535 & header) {
                        case 1:
                            intField1 = ParcelReader.readInt(parcel, header);
                            break;
                        case 2:
                            intField2 = ParcelReader.readInt(parcel, header);
                            break;
                        case 3:
                            intField3 = ParcelReader.readInt(parcel, header);
                            break;
                        case 4:
                            stringField4 = ParcelReader.createString(parcel, header);
                            break;
                        case 5:
                            binder = ParcelReader.readIBinder(parcel, header);
                            break;
                        case 6:
                            scopes = (Scope[]) ParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
                            break;
                        case 7:
                            bundle = ParcelReader.createBundle(parcel, header);
                            break;
                        case 8:
                            account = (Account) ParcelReader.createParcelable(parcel, header, Account.CREATOR);
                            break;
                        // Id 9 has no case and goes to skipUnknownField. writeGetServiceRequest
                        // writes nothing under 9 either, so the ids on both sides line up.
                        case 10:
                            // Ids 10 and 11 both hold Feature arrays decoded by Feature.CREATOR.
                            // Swapping them in either the reader or the writer would swap the
                            // ninth and tenth constructor arguments without any error.
                            featuresField10 = (Feature[]) ParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case 11:
                            featuresField11 = (Feature[]) ParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case 12:
                            booleanField12 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case 13:
                            intField13 = ParcelReader.readInt(parcel, header);
                            break;
                        case 14:
                            booleanField14 = ParcelReader.readBoolean(parcel, header);
                            break;
                        case 15:
                            stringField15 = ParcelReader.createString(parcel, header);
                            break;
                        default:
                            ParcelReader.skipUnknownField(parcel, header);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow field ids 1 to 8, then 10 to 15.
                return new GetServiceRequest(intField1, intField2, intField3, stringField4, binder, scopes, bundle, account, featuresField10, featuresField11, booleanField12, intField13, booleanField14, stringField15);
            }
            // Kind 16 reads a boolean under id 1 and an int under id 2 into a
            // ModuleAvailabilityResponse.
            case 16: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField2 = 0;
                boolean booleanField1 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        booleanField1 = ParcelReader.readBoolean(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intField2 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Field 2 is passed before field 1.
                return new ModuleAvailabilityResponse(intField2, booleanField1);
            }
            // Kind 17 wraps a single PendingIntent under id 1, decoded by PendingIntent.CREATOR.
            // The response gets null when id 1 is missing.
            case 17: {
                int end = ParcelReader.validateObjectHeader(parcel);
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((header & 65535) != 1) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ModuleInstallIntentResponse(pendingIntent);
            }
            // Kind 18 builds a ModuleInstallResponse from an int under id 1 and a boolean under id
            // 2, in id order.
            case 18: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                boolean booleanField2 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        booleanField2 = ParcelReader.readBoolean(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ModuleInstallResponse(intField1, booleanField2);
            }
            // Kind 19 reads two ints, two nullable longs and a final int under ids 1 to 5 into a
            // ModuleInstallStatusUpdate.
            case 19: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                int intField2 = 0;
                int intField5 = 0;
                // Fields 3 and 4 are Long objects and stay null when absent, unlike the int
                // fields, which default to 0.
                Long longField4 = null;
                Long longField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        intField2 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 3) {
                        // readLongObject yields a Long, so a missing field (null) can be told
                        // apart from a stored 0.
                        longField3 = ParcelReader.readLongObject(parcel, header);
                    } else if (fieldId == 4) {
                        longField4 = ParcelReader.readLongObject(parcel, header);
                    } else if (fieldId != 5) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intField5 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow field ids 1, 2, 3, 4, 5.
                return new ModuleInstallStatusUpdate(intField1, intField2, longField3, longField4, intField5);
            }
            // Kind 20 builds an ApiFeatureRequest from a Feature list (id 1), a boolean (id 2) and
            // two strings (ids 3 and 4), in id order.
            case 20: {
                int end = ParcelReader.validateObjectHeader(parcel);
                boolean booleanField2 = false;
                String stringField3 = null;
                String stringField4 = null;
                ArrayList<Feature> features = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        // The list is decoded element by element with Feature.CREATOR, and it
                        // stays null when id 1 is missing.
                        features = ParcelReader.createTypedList(parcel, header, Feature.CREATOR);
                    } else if (fieldId == 2) {
                        booleanField2 = ParcelReader.readBoolean(parcel, header);
                    } else if (fieldId == 3) {
                        stringField3 = ParcelReader.createString(parcel, header);
                    } else if (fieldId != 4) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        stringField4 = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new ApiFeatureRequest(features, booleanField2, stringField3, stringField4);
            }
            // Kind 21 builds a zaa from two ints under ids 1 and 2 and an Intent under id 3, in id
            // order. The Intent stays null when missing.
            case 21: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                int intField2 = 0;
                Intent intent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        intField2 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intent = (Intent) ParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zaa(intField1, intField2, intent);
            }
            // Kind 22 builds a zag from a string list under id 1 and a string under id 2.
            case 22: {
                int end = ParcelReader.validateObjectHeader(parcel);
                String stringField2 = null;
                ArrayList<String> strings = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        // createStringList yields an ArrayList of strings. The local stays null
                        // when id 1 never appears.
                        strings = ParcelReader.createStringList(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        stringField2 = ParcelReader.createString(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // The string from id 2 is passed before the list from id 1.
                return new zag(stringField2, strings);
            }
            // Kind 23 builds a zai from an int under id 1 and a nested zat under id 2.
            case 23: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                zat parcelableField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // The nested object is decoded through zat.CREATOR and stays null when
                        // field 2 is absent.
                        parcelableField2 = (zat) ParcelReader.createParcelable(parcel, header, zat.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zai(intField1, parcelableField2);
            }
            // Kind 24 builds a zak from an int (id 1), a ConnectionResult (id 2) and a nested zav
            // (id 3), in id order.
            case 24: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                ConnectionResult connectionResult = null;
                zav parcelableField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        connectionResult = (ConnectionResult) ParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // The nested object is decoded through zav.CREATOR and stays null when
                        // field 3 is absent.
                        parcelableField3 = (zav) ParcelReader.createParcelable(parcel, header, zav.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                return new zak(intField1, connectionResult, parcelableField3);
            }
            // Kind 25 reads an int, a string and an int under ids 1 to 3 into a
            // FavaDiagnosticsEntity.
            case 25: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = ParcelReader.createString(parcel, header);
                    } else if (fieldId != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intField3 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Constructor order is field 1, field 3, then field 2.
                return new FavaDiagnosticsEntity(intField1, intField3, stringField2);
            }
            // Kind 26 builds a converter.zaa from an int under id 1 and a StringToIntConverter
            // under id 2, which is the type kind 27 builds.
            case 26: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                StringToIntConverter stringToIntConverter = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        stringToIntConverter = (StringToIntConverter) ParcelReader.createParcelable(parcel, header, StringToIntConverter.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // The class is written out in full because the simple name zaa already refers to
                // the imported signin.internal class used in kind 21.
                return new com.google.android.gms.common.server.converter.zaa(intField1, stringToIntConverter);
            }
            // Kind 27 builds a StringToIntConverter from an int under id 1 and a list under id 2
            // whose elements are decoded by zac.CREATOR.
            case 27: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                ArrayList<zac> entries = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // The list stays null, not empty, when id 2 is missing.
                        entries = ParcelReader.createTypedList(parcel, header, zac.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // The list from field 2 comes before the int from field 1.
                return new StringToIntConverter(entries, intField1);
            }
            // Kind 28 builds a zac from an int (id 1), a string (id 2) and an int (id 3).
            case 28: {
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                int intField3 = 0;
                String stringField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = ParcelReader.createString(parcel, header);
                    } else if (fieldId != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        intField3 = ParcelReader.readInt(parcel, header);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Constructor order is field 1, field 3, then field 2.
                return new zac(intField1, intField3, stringField2);
            }
            // Any kind outside 0 to 28 lands here and builds a zam. newArray's default branch
            // returns the matching array type.
            default: {
                // The default branch reads an int under id 1, a string under id 2 and a
                // FastJsonResponse$Field under id 3.
                String stringField2 = null;
                FastJsonResponse$Field field = null;
                int end = ParcelReader.validateObjectHeader(parcel);
                int intField1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        intField1 = ParcelReader.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = ParcelReader.createString(parcel, header);
                    } else if (fieldId != 3) {
                        ParcelReader.skipUnknownField(parcel, header);
                    } else {
                        // The nested field is decoded by FastJsonResponse$Field.CREATOR, and it
                        // stays null when id 3 is missing.
                        field = (FastJsonResponse$Field) ParcelReader.createParcelable(parcel, header, FastJsonResponse$Field.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, end);
                // Arguments follow ids 1, 2 and 3 in order.
                return new zam(intField1, stringField2, field);
            }
        }
    }

    /**
     * Allocates an array of length size, and every slot starts null. A negative size makes the
     * array allocation throw NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int size) {
        // Each case must return an array of the type createFromParcel builds for the same kind,
        // including the default branch. Otherwise arrays and elements would disagree.
        switch (kind) {
            // Each numbered case must name the same class as the createFromParcel case with that
            // number, so adding a kind means adding it to both switches.
            case 0:
                return new RemoteMessage[size];
            case 1:
                return new BitmapTeleporter[size];
            case 2:
                return new DataHolder[size];
            case 3:
                return new PlaceReport[size];
            case 4:
                return new ClientIdentity[size];
            case 5:
                return new TelemetryData[size];
            case 6:
                return new MethodInvocation[size];
            case 7:
                return new zat[size];
            case 8:
                return new zav[size];
            case 9:
                return new zax[size];
            case 10:
                return new RootTelemetryConfiguration[size];
            case 11:
                return new zzak[size];
            case 12:
                // Kind 12 still gets a BinderWrapper array even though its createFromParcel path
                // skips the header framing, because the array type depends only on kind.
                return new BinderWrapper[size];
            case 13:
                return new zzk[size];
            case 14:
                return new ConnectionTelemetryConfiguration[size];
            case 15:
                return new GetServiceRequest[size];
            case 16:
                return new ModuleAvailabilityResponse[size];
            case 17:
                return new ModuleInstallIntentResponse[size];
            case 18:
                return new ModuleInstallResponse[size];
            case 19:
                return new ModuleInstallStatusUpdate[size];
            case 20:
                return new ApiFeatureRequest[size];
            case 21:
                return new zaa[size];
            case 22:
                return new zag[size];
            case 23:
                return new zai[size];
            case 24:
                return new zak[size];
            case 25:
                return new FavaDiagnosticsEntity[size];
            case 26:
                // The class is written out in full for the same reason as in kind 26 of
                // createFromParcel: zaa alone refers to the imported signin.internal class.
                return new com.google.android.gms.common.server.converter.zaa[size];
            case 27:
                return new StringToIntConverter[size];
            case 28:
                return new zac[size];
            // Mirrors the default branch of createFromParcel, so every kind outside 0 to 28 gives
            // zam arrays.
            default:
                return new zam[size];
        }
    }
}
