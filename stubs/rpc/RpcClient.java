package rpc;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' RPC client (not served here): send passes a request bundle on.
 */
public interface RpcClient {
    Task send(Bundle request);
}
