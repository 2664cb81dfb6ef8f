/*
 * Tests stored-process lookup through StoredProcessServiceImpl and execution against an in-memory
 * InformationService. The constructor registers a program at /Reports/Greeting that writes to
 * webout, adds a CSV entry and sets its condition and return codes from parameters, and registers
 * an object that is not a stored process at /Reports/Folder. The streaming listener appends each
 * output it receives to one list, so a test can check both content and order with a single
 * comparison.
 */
package com.ralnoro.fsd.shared.services.stp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.fsd.shared.services.stp.StoredProcessException.StoredProcessExceptionReason;
import com.ralnoro.services.information.InformationService;
import com.ralnoro.services.publish.BinaryFileEntry;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.storedprocess.ProgramStoredProcess;
import com.ralnoro.services.user.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StoredProcessTest {

    private final InformationService informationService = new InformationService();
    private final SessionContext session = new SessionContext();
    private final UserContext user = new UserContext("ann");
    private final List<String> received = new ArrayList<String>();

    StoredProcessTest() {
        // The return code defaults to 1, the success case. The failure test shows that a return
        // code of 0 and a condition code of 2000 both fail.
        informationService.register("/Reports/Greeting", ProgramStoredProcess.metadata((parameters, execution) -> {
            execution.getWebout().write("Hello " + parameters.get("name") + "!");
            execution.addEntry(new BinaryFileEntry("greeting.csv", "text/csv",
                ("name\n" + parameters.get("name")).getBytes(StandardCharsets.UTF_8)));
            execution.setConditionCode(Integer.parseInt(parameters.getOrDefault("condition", "0")));
            return Integer.parseInt(parameters.getOrDefault("rc", "1"));
        }));
        // A path holding something other than a stored process gives the same
        // STORED_PROCESS_NOT_FOUND reason as a missing path.
        informationService.register("/Reports/Folder", () -> "not a stored process");
    }

    /**
     * The webout reader is read one character at a time, so "Zoë" arrives intact even when
     * _ENCODING asks for ISO-8859-1.
     */
    private final StoredProcessListener listener = new StreamingStoredProcessListener() {
        @Override
        protected void handleWeboutStream(InputStreamReader in) throws IOException {
            StringBuilder text = new StringBuilder();
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            received.add("webout: " + text);
        }

        @Override
        public void handlePackagedStream(String name, String mimeType, InputStream in, StoredProcess storedProcess) throws IOException {
            received.add(name + " (" + mimeType + "): " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        @Override
        public void handleExecutionComplete(StoredProcess storedProcess) {
            received.add("complete, return code " + storedProcess.getReturnCode());
        }
    };

    private StoredProcess lookUp(String path) throws StoredProcessException {
        return new StoredProcessServiceImpl().getStoredProcessByPath(path, user, session, informationService);
    }

    /**
     * Arguments alternate between names at even indexes and values at odd ones; an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> parameters(String... namesAndValues) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }

    @Test
    void executesARegisteredStoredProcessAndHandsItsResultsToTheListener() throws Exception {
        StoredProcess storedProcess = lookUp("/Reports/Greeting");
        storedProcess.setListener(listener);
        storedProcess.execute(parameters("name", "Zoë", "_ENCODING", "ISO-8859-1"));

        // The listener receives webout first, then each packaged entry, then completion.
        // Afterwards the session is unlocked and the execution has been released by auto cleanup.
        assertEquals(List.of("webout: Hello Zoë!", "greeting.csv (text/csv): name\nZoë", "complete, return code 1"), received);
        assertFalse(session.isLocked());
        assertNull(storedProcess.getExecution());
    }

    @Test
    void failuresAndMissingParts() throws Exception {
        assertEquals(StoredProcessExceptionReason.STORED_PROCESS_NOT_FOUND,
            assertThrows(StoredProcessException.class, () -> lookUp("/Reports/Missing")).getReason());
        assertEquals(StoredProcessExceptionReason.STORED_PROCESS_NOT_FOUND,
            assertThrows(StoredProcessException.class, () -> lookUp("/Reports/Folder")).getReason());

        // Each failing code throws before any listener callback, so received stays empty, and the
        // session is still unlocked.
        for (String[] failure : new String[][] {{"rc", "0"}, {"condition", "2000"}}) {
            StoredProcess storedProcess = lookUp("/Reports/Greeting");
            storedProcess.setListener(listener);
            StoredProcessException e = assertThrows(StoredProcessException.class, () -> storedProcess.execute(parameters(failure)));
            assertEquals(failure[0].equals("rc") ? StoredProcessExceptionReason.FAILURE_RETURN_CODE : StoredProcessExceptionReason.FAILURE_CONDITION_CODE,
                e.getReason());
            assertFalse(session.isLocked());
        }
        assertEquals(List.of(), received);

        StoredProcess quiet = lookUp("/Reports/Greeting");
        // Before execute there is no execution, so no output stream can be opened.
        assertEquals(StoredProcessExceptionReason.EXECUTION_NOT_PREPARED,
            assertThrows(StoredProcessException.class, () -> quiet.getOutputStream("input")).getReason());
        // With auto cleanup off, the execution outlives execute, so its output stream stays usable
        // until cleanup. A null parameter map gives the defaults, return code 1 and condition code
        // 0.
        quiet.setAutoCleanup(false);
        quiet.execute(null);
        assertEquals(1, quiet.getReturnCode());
        assertEquals(0, quiet.getConditionCode());
        quiet.getOutputStream("input").write(1);
        quiet.cleanup();
        assertEquals(List.of(), received);
    }
}
