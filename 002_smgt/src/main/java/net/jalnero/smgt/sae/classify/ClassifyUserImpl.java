package net.jalnero.smgt.sae.classify;

import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.logging.LogWriterI;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.session.UserClassificationContext;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Implementation of a user classifier.
 */
public class ClassifyUserImpl implements UserClassifier, Component {

    /** Python interpreter. Readers use this object simultaneously. */
    private PythonInterpreter interpreter;
    /** Python function {@code classify_obj}. */
    private PyObject classifyObj;
    /** Java system logging facility.*/
    private LogWriterI logWriter;
    /** Python system logging facility. */
    private PyObject pyLogWriter;
    /** Gate for concurrent access to the {@link #classifyObj classifier}. */
    private ReadWriteLock2 accessGate;

    /**
     * Read classifier specification data into memory.
     * @param classifierData The classifier specification
     */
    public void loadClassifierData(String classifierData) {
        // Grab an exclusive write lock
        this.accessGate.acquireWrite();
        // The exclusive lock keeps classify calls off the interpreter while read_classifier swaps
        // the rules. The finally releases it even if the Python call throws.
        try {
            // Call Python function read_classifier
            this.interpreter.get("read_classifier").__call__(Py.java2py(classifierData), Py.java2py("ucc"),
                    this.pyLogWriter);
        } finally {
            // Release write lock
            this.accessGate.releaseWrite();
        }
    }

    /**
     * Classify a user context and return the label of the most appropriate profile specification.
     * @param classificationContext user classification context
     * @return classifier label
     */
    public String classify(UserClassificationContext classificationContext) {
        // Grab a reader lock
        this.accessGate.acquireRead();
        try {
            // Concurrent readers share the interpreter under the read lock and block only during a
            // reload. toString turns the Python result into the label.
            return (this.classifyObj.__call__(Py.java2py(classificationContext), this.pyLogWriter)).toString();
        } finally {
            // Release reader lock
            this.accessGate.releaseRead();
        }
    }

    /**
     * Set the log writer to be used by this component.
     * @param logwriter Logging facility for this component
     */
    public void setLogWriter(LogWriterI logwriter) {
        // Just store the reference
        this.logWriter = logwriter;
        // ... and also create a reference for use in the Python subsystem
        this.pyLogWriter = Py.java2py(logwriter);
    }

    /**
     * Initialize the component.
     * @param properties {@inheritDoc}
     * @param bbContext {@inheritDoc}
     */
    public void init(Properties properties, Map bbContext) {
        // A missing property gives "" rather than null, so read_classifier always receives a
        // string.
        String classifierData =
                properties.getProperty("Conf.classification.user", "");
        // initialize the log writer, which is needed by the classifier
        this.logWriter = LogWriter.getLogWriter("ClassifyUser", (byte) 50);
        // Initialize Jython system
        this.interpreter = new PythonInterpreter();
        // This overwrites any writer passed earlier to setLogWriter. pyLogWriter, the script and
        // accessGate must all exist before loadClassifierData, which uses each one. The component
        // reaches the blackboard only after the rules are loaded.
        this.pyLogWriter = Py.java2py(this.logWriter);
        // run the classifier script in the jython interpreter
        this.interpreter.execfile("lib/classify.py");
        // Now get a reference to the PyFunction
        this.classifyObj = this.interpreter.get("classify_obj");
        // Create the access lock for classification functions
        this.accessGate = new ReadWriteLock2();
        // load the classifier
        loadClassifierData(classifierData);
        // store the UserClassifier implementation in the blackboard
        bbContext.put(componentKey, this);
    }

    /**
     * Set the property information.
     * @param properties {@inheritDoc}
     * @param bbContext {@inheritDoc}
     * @throws ConfigurationException {@inheritDoc}
     */
    public void reconfigure(Properties properties, Map bbContext) throws ConfigurationException {
        String classifierData =
                properties.getProperty("Conf.classification.user", "");
        // The reload runs under the write lock, so classify calls wait until the new rules are in
        // place. A missing property reloads with "".
        loadClassifierData(classifierData);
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
        return "User Classifier";
    }
}
