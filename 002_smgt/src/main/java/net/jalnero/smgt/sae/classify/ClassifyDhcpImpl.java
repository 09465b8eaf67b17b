package net.jalnero.smgt.sae.classify;

import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.logging.LogWriterI;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.router.DhcpClassificationContext;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Implementation of a DHCP classifier.
 */
public class ClassifyDhcpImpl implements DhcpClassifier, Component {

    /** Python interpreter. Readers use this object simultaneously. */
    private PythonInterpreter interpreter;
    /** Python function {@code classify_obj}. */
    private PyObject classifyObj;

    /** Java system logging facility.*/
    private LogWriterI logWriter;
    /** Local Java system logging facility.*/
    private LogWriter traceLog;
    /** Python system logging facility. */
    private PyObject pyLogWriter;
    /** Gate for concurrent access to the {@link #classifyObj classifier}. */
    private ReadWriteLock2 accessGate;

    /**
     * Read classifier specification data into memory.
     * @param classifierData The classifier specification
     */
    public void loadClassifierData(String classifierData) {
        // The trace shows at most the first 40 characters of the specification, followed by "...";
        // a 100-character string logs characters 0 to 39, and a 10-character one logs all 10.
        // classifierData must not be null here, which init and reconfigure ensure by defaulting to
        // "".
        if (traceLog.isActive()) {
            traceLog
                    .println("loading classifierData: "
                            + classifierData.substring(0, Math.min(classifierData.length(), 40)) + "...");
        }
        // Grab an exclusive write lock
        this.accessGate.acquireWrite();
        // The exclusive lock keeps classify calls off the interpreter while read_classifier
        // replaces the rules. The finally releases it even when the Python call throws, so readers
        // are never left blocked.
        try {
            // Call Python function read_classifier
            this.interpreter.get("read_classifier").__call__(Py.java2py(classifierData), Py.java2py("dcc"),
                    this.pyLogWriter);
        } finally {
            // Release write lock
            this.accessGate.releaseWrite();
        }
    }

    /**
     * Classify a DHCP context and return the label of the most appropriate profile specification.
     * @param classificationContext DHCP attributes of the request
     * @return classifier label
     */
    public String classify(DhcpClassificationContext classificationContext) {
        // Grab a reader lock
        this.accessGate.acquireRead();
        try {
            // Many readers may call classify_obj at once under the shared lock. They wait only
            // while a reload holds the write lock.
            return (this.classifyObj.__call__(Py.java2py(classificationContext), this.pyLogWriter)).toString();
        } finally {
            // Release reader lock
            this.accessGate.releaseRead();
        }
    }

    /**
     * Initialize the component.
     * @param properties {@inheritDoc}
     * @param bbContext {@inheritDoc}
     */
    public void init(Properties properties, Map bbContext) {
        // A missing property gives "" rather than null, so the trace substring and read_classifier
        // always receive a string.
        String classifierData =
                properties.getProperty("Conf.classification.dhcp", "");
        // initialise the logging facilities
        this.logWriter = LogWriter.getLogWriter("ClassifyDhcp", (byte) 50);
        this.traceLog = LogWriter.getLogWriter("ClassifyDhcp", (byte) 10);
        // Initialize Jython system
        this.interpreter = new PythonInterpreter();
        // Order matters from here on. loadClassifierData needs traceLog, pyLogWriter, the executed
        // script and accessGate, so all four must exist before it runs. The component goes into
        // the blackboard only after the first rules are loaded.
        this.pyLogWriter = Py.java2py(this.logWriter);
        // run the classifier script in the jython interpreter
        this.interpreter.execfile("lib/classify.py");
        // Now get a reference to the PyFunction
        this.classifyObj = this.interpreter.get("classify_obj");
        // Create the access lock for classification functions
        this.accessGate = new ReadWriteLock2();
        // load the classifier
        loadClassifierData(classifierData);
        // store the DhcpClassifier implementation in the blackboard
        bbContext.put(componentKey, this);
    }

    /**
     * Set the property information.
     * @param properties {@inheritDoc}
     * @param bbContext {@inheritDoc}
     * @throws ConfigurationException {@inheritDoc}
     */
    public void reconfigure(Properties properties, Map bbContext) throws ConfigurationException {
        // The rules are replaced under the write lock, so in-flight classify calls finish first
        // and later ones see the new rules. A missing property reloads with "".
        loadClassifierData(
                properties.getProperty("Conf.classification.dhcp", ""));

    }

    /**
     * Activate all important sub components.
     * @param bbContext {@inheritDoc}
     */
    public void activate(Map bbContext) {
    }

    /**
     * Check whether the component is active.
     * @return true if the component is active, false otherwise
     */
    public boolean isActive() {
        // Always true, because activate and shutdown do no work.
        return true;
    }

    /**
     * Undo the operations of the init method.
     * @param bbContext {@inheritDoc}
     */
    public void shutdown(Map bbContext) {
    }

    /**
     * Returns the name of this component.
     * @return name of this component.
     */
    public String getName() {
        return "DHCP Classifier";
    }
}
