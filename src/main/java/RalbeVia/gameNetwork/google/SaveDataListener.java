/*
 * Reports a snapshot commit to Lua as a "saveData" task that carries the commit's status code.
 */
package RalbeVia.gameNetwork.google;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.games.snapshot.Snapshots;
import com.naef.jnlua.LuaState;

public class SaveDataListener extends Listener {

	public SaveDataListener(final CoronaRuntimeTaskDispatcher dispatcher, final int listenerId) {
		super(dispatcher, listenerId);
	}

	public void onCommitResult(final Snapshots.CommitSnapshotResult commitResult) {
		// The code is read before dispatch, so the queued task captures only this int and not
		// commitResult itself. Any nonzero code is reported as a failure, with the same number in
		// statusCode.
		final int statusCode = commitResult.getStatus().getStatusCode();
		dispatchTask(new BaseRuntimeTask() {
			@Override
			protected void addData(LuaState luaState) {
				luaState.pushInteger(statusCode);
				luaState.setField(-2, "statusCode");
			}

			@Override
			protected boolean isSuccess() {
				// 0 is the success status code
				return statusCode == 0;
			}

			@Override
			protected final String type() { return "saveData"; }
		});
	}
}
