/*
 * Reports a data receive to Lua. Both methods queue a task typed "receiveData" through the
 * inherited dispatchTask: success adds a "data" field and failure adds an "error" field.
 */
package RalbeVia.gameNetwork.google;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

public class ReceiveDataListener extends Listener {

	public ReceiveDataListener(final CoronaRuntimeTaskDispatcher dispatcher, final int listenerId) {
		super(dispatcher, listenerId);
	}

	public void onDataReceivedSuccessfully(final byte[] data) {
		dispatchTask(new ReceiveDataRuntimeTask() {
			@Override
			protected void addData(LuaState luaState) {
				// The bytes reach Lua as a raw string. setField(-2) then stores it in the table
				// just below it, so addData expects a table to be on top of the stack when it
				// runs.
				luaState.pushString(data);
				luaState.setField(-2, "data");
			}

			@Override
			protected boolean isSuccess() {
				return true;
			}
		});
	}

	/**
	 * Only the message reaches Lua; an exception built without one sends its description instead.
	 */
	public void onReceiveError(final Exception e) {
		dispatchTask(new ReceiveDataRuntimeTask() {
			@Override
			protected void addData(LuaState luaState) {
				luaState.pushString(e.getMessage() != null ? e.getMessage() : e.toString());
				luaState.setField(-2, "error");
			}

			@Override
			protected boolean isSuccess() {
				return false;
			}
		});
	}

	protected abstract class ReceiveDataRuntimeTask extends BaseRuntimeTask {
		@Override
		protected final String type() { return "receiveData"; }
	}
}
