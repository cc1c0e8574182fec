/*
 * Exercises Model.buildNamespace by assembling basic and composite kens with provided and required
 * gates, FSP and Prism behaviours and binding connectors, then checking the Namespace it returns.
 * Each test follows the same order: build the ken tree, pass it to model.addKen, then call
 * buildNamespace inside a try block and assert validity, the error count and, usually, the exact
 * text of the single error. The expected messages show the key scheme: entries are keyed
 * "model.<ken>" or "model.<ken>.<element>", and a clash is reported as "duplicate key[...]
 * classes[...]" naming the implementation classes of both colliding entries. The invalid cases
 * expect at least one error and the valid composite case expects none.
 */
package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.ADNs.BindingImpl;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GatePBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.GateR;
import au.edu.mellaza.dsea.openradl.ADNs.GateRBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ADNs.KenCompositeImpl;
import au.edu.mellaza.dsea.openradl.Model;
import au.edu.mellaza.dsea.openradl.ModelImpl;
import au.edu.mellaza.dsea.openradl.Namespace;
import au.edu.mellaza.dsea.openradl.ltsa.BehaviourFSPImpl;
import au.edu.mellaza.dsea.openradl.prism.BehaviourPrismImpl;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestNamespaceImpl {
    /**
     * Recreated before each test by setUp, so kens added in one test never reach another test's
     * namespace.
     */
    private Model     model     = null;
    /**
     * Holds the result of the latest buildNamespace call; it is assigned only inside each test's
     * try block.
     */
    private Namespace namespace = null;

    /**
     * JUnit runs this before every test method; without a fresh model, addKen calls would pile up
     * across tests and the duplicate-name tests would also see kens from earlier tests.
     */
    @Before
    public void setUp() {
        /* our model to test */
        this.model = new ModelImpl();
    }

    /**
     * Builds two sub-kens joined by three bindings, where the internal binding reuses the name of
     * the outgoing mapping, so two BindingImpl entries collide on model.test_for_echo.outmap.
     */
    @Test
    public void testBuildNamespaceCompositeKenDuplicateBinding() {
        /* declare variable */
        String name = "test_for_echo";
        // Both sub-kens reuse the composite's gate names "in" and "out"; the single expected error
        // shows these are not treated as clashes with the composite's own gates.
        String ken1 = "ken1";
        String ken2 = "ken2";
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        String bfile2 = "behave2.psm";
        String map1 = "inmap";
        String map2 = "outmap";
        // Same value as map2; this is the only repeated name in the setup, which is why exactly
        // one error is expected.
        String binding = "outmap";

        /* basic ken 1 */
        Ken bken1 = new KenBasicImpl(ken1);
        // Gates are kept in variables because the bindings below must reference these exact
        // instances.
        GateP b1p = new GatePBasicImpl(gate1);
        GateR b1r = new GateRBasicImpl(gate2);
        bken1.addPGate(b1p);
        bken1.addRGate(b1r);
        bken1.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        // An FSP and a Prism behaviour with the same name sit in one ken, and the error count of
        // one below depends on them not clashing.
        bken1.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* basic ken 2 */
        Ken bken2 = new KenBasicImpl(ken2);
        GateP b2p = new GatePBasicImpl(gate1);
        GateR b2r = new GateRBasicImpl(gate2);
        bken2.addPGate(b2p);
        bken2.addRGate(b2r);
        bken2.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken2.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* composite ken */
        KenComposite ken = new KenCompositeImpl(name);
        GateP pgate = new GatePBasicImpl(gate1);
        GateR rgate = new GateRBasicImpl(gate2);
        ken.addSubKen(bken1);
        ken.addSubKen(bken2);
        ken.addPGate(pgate);
        ken.addRGate(rgate);
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        ken.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* add binding */
        ken.addConnector(new BindingImpl(pgate, b1p, null, map1));
        // Bindings are keyed under the composite by their last argument, as the expected message
        // shows; the third argument is null in every binding here.
        ken.addConnector(new BindingImpl(b2r, rgate, null, map2));
        // Links ken1's required gate to ken2's provided gate; its name equals map2, which produces
        // the duplicate.
        ken.addConnector(new BindingImpl(b1r, b2p, null, binding));

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);
        // Catching Exception does not catch the AssertionError thrown by a failed assert, so
        // assertion failures keep their own message and only exceptions from the calls reach
        // Assert.fail.
        try {
            // The count is asserted as 1 before toArray()[0] is read, so that element is the only
            // one and the iteration order of the error collection cannot change the outcome.
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is not false", !this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched", 1, this.namespace.getErrorMessages().size());
            /* error message matched ? */
            Assert.assertEquals(
                    "error message not matched",
                    "duplicate key[model.test_for_echo.outmap] classes[BindingImpl,BindingImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("Invalid Composite Ken failed with: " + e.getMessage());
        }
    }

    /**
     * Two mappings share the name "inmap", one from the composite's provided gate inward and one
     * from ken2's required gate outward, so connectors at opposite ends still clash on the same
     * key.
     */
    @Test
    public void testBuildNamespaceCompositeKenDuplicateMapping() {
        /* declare variable */
        String name = "test_for_echo";
        String ken1 = "ken1";
        String ken2 = "ken2";
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        String bfile2 = "behave2.psm";
        String map1 = "inmap";
        // Equal to map1; the internal binding keeps a distinct name so this is the only collision.
        String map2 = "inmap";
        String binding = "bind";

        /* composite ken */
        KenComposite ken = new KenCompositeImpl(name);
        GateP pgate = new GatePBasicImpl(gate1);
        ken.addPGate(pgate);
        GateR rgate = new GateRBasicImpl(gate2);
        ken.addRGate(rgate);
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        ken.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* basic ken 1 */
        Ken bken1 = new KenBasicImpl(ken1);
        GateP b1p = new GatePBasicImpl(gate1);
        bken1.addPGate(b1p);
        GateR b1r = new GateRBasicImpl(gate2);
        bken1.addRGate(b1r);
        bken1.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken1.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        // Each sub-ken is attached right after it is built, while the first test attaches them
        // before its composite gates; both expect the same single error, so this call order is not
        // what triggers it.
        ken.addSubKen(bken1);

        /* basic ken 2 */
        Ken bken2 = new KenBasicImpl(ken2);
        GateP b2p = new GatePBasicImpl(gate1);
        bken2.addPGate(b2p);
        GateR b2r = new GateRBasicImpl(gate2);
        bken2.addRGate(b2r);
        bken2.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken2.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken2);

        /* add binding */
        ken.addConnector(new BindingImpl(pgate, b1p, null, map1));
        // Second BindingImpl carrying "inmap"; the message lists BindingImpl twice because both
        // colliding entries are of that class.
        ken.addConnector(new BindingImpl(b2r, rgate, null, map2));
        ken.addConnector(new BindingImpl(b1r, b2p, null, binding));

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);
        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is not false", !this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched", 1, this.namespace.getErrorMessages().size());
            /* error message matched ? */
            Assert.assertEquals(
                    "error message not matched",
                    "duplicate key[model.test_for_echo.inmap] classes[BindingImpl,BindingImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("Invalid Composite Ken failed with: " + e.getMessage());
        }
    }

    /**
     * Adds no connectors at all; the only clash comes from the composite giving its provided and
     * required gate the same name gate1.
     */
    @Test
    public void testBuildNamespaceCompositeKenDuplicateConnectors() {
        /* declare variable */
        String name = "test_for_echo";
        String ken1 = "ken1";
        String ken2 = "ken2";
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        // Here the Prism behaviour's file ends in .fsp too; the single expected error shows this
        // does not clash with the FSP behaviour.
        String bfile2 = "behave2.fsp";

        /* composite ken */
        KenComposite ken = new KenCompositeImpl(name);
        ken.addPGate(new GatePBasicImpl(gate1));
        // The required gate reuses gate1 rather than gate2, so both gates map to
        // model.test_for_echo.in; the message lists the provided class first, matching the order
        // the gates were added.
        ken.addRGate(new GateRBasicImpl(gate1));
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        ken.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* basic ken 1 */
        Ken bken1 = new KenBasicImpl(ken1);
        bken1.addPGate(new GatePBasicImpl(gate1));
        bken1.addRGate(new GateRBasicImpl(gate2));
        bken1.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken1.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken1);

        /* basic ken 2 */
        Ken bken2 = new KenBasicImpl(ken2);
        bken2.addPGate(new GatePBasicImpl(gate1));
        bken2.addRGate(new GateRBasicImpl(gate2));
        bken2.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken2.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken2);

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);

        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is not false", !this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched", 1, this.namespace.getErrorMessages().size());
            /* error message matched ? */
            Assert.assertEquals(
                    "error message not matched",
                    "duplicate key[model.test_for_echo.in] classes[GatePBasicImpl,GateRBasicImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("Invalid Composite Ken failed with: " + e.getMessage());
        }
    }

    /**
     * Same setup as the test above and the same expected error; the composite's two gates named
     * "in" are the only clash, while the sub-kens' gates named "in" add none.
     */
    @Test
    public void testBuildNamespaceCompositeKenDuplicateGates() {
        /* declare variable */
        String name = "test_for_echo";
        String ken1 = "ken1";
        String ken2 = "ken2";
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        String bfile2 = "behave2.fsp";

        /* composite ken */
        KenComposite ken = new KenCompositeImpl(name);
        ken.addPGate(new GatePBasicImpl(gate1));
        ken.addRGate(new GateRBasicImpl(gate1));
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        ken.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* basic ken 1 */
        Ken bken1 = new KenBasicImpl(ken1);
        bken1.addPGate(new GatePBasicImpl(gate1));
        bken1.addRGate(new GateRBasicImpl(gate2));
        bken1.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken1.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken1);

        /* basic ken 2 */
        Ken bken2 = new KenBasicImpl(ken2);
        bken2.addPGate(new GatePBasicImpl(gate1));
        bken2.addRGate(new GateRBasicImpl(gate2));
        bken2.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken2.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken2);

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);

        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is true", !this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched", 1, this.namespace.getErrorMessages().size());
            /* error message matched ? */
            Assert.assertEquals(
                    "error message not matched",
                    "duplicate key[model.test_for_echo.in] classes[GatePBasicImpl,GateRBasicImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("Invalid basic ken with duplicate behaviour failed with: " + e.getMessage());
        }
    }

    /**
     * The composite gets two FSP behaviours identical in name and file, which collide on the key
     * ending in .fsp rather than on the behaviour name.
     */
    @Test
    public void testBuildNamespaceCompositeKenDuplicateBehaviours() {
        /* declare variable */
        String name = "test_for_echo";
        String ken1 = "ken1";
        String ken2 = "ken2";
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        String bfile2 = "behave2.psm";

        /* composite ken */
        KenComposite ken = new KenCompositeImpl(name);
        ken.addPGate(new GatePBasicImpl(gate1));
        ken.addRGate(new GateRBasicImpl(gate2));
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        // A second FSP behaviour takes the place of the Prism one used elsewhere; each sub-ken
        // keeps one FSP and one Prism behaviour, so they add no errors.
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));

        /* basic ken 1 */
        Ken bken1 = new KenBasicImpl(ken1);
        bken1.addPGate(new GatePBasicImpl(gate1));
        bken1.addRGate(new GateRBasicImpl(gate2));
        bken1.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken1.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken1);

        /* basic ken 2 */
        Ken bken2 = new KenBasicImpl(ken2);
        bken2.addPGate(new GatePBasicImpl(gate1));
        bken2.addRGate(new GateRBasicImpl(gate2));
        bken2.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken2.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken2);

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);

        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is not false", !this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched", 1, this.namespace.getErrorMessages().size());
            /* error message matched ? */
            Assert.assertEquals(
                    "error message not matched",
                    "duplicate key[model.test_for_echo.fsp] classes[BehaviourFSPImpl,BehaviourFSPImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("Invalid Composite Ken failed with: " + e.getMessage());
        }
    }

    @Test
    public void testBuildNamespaceCompositeKenDuplicateKens() {
        /* declare variable */
        String name = "test_for_echo";
        String ken1 = "ken1";
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        String bfile2 = "behave2.psm";

        /* composite ken */
        KenComposite ken = new KenCompositeImpl(name);
        ken.addPGate(new GatePBasicImpl(gate1));
        ken.addRGate(new GateRBasicImpl(gate2));
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        ken.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* basic ken 1 */
        Ken bken1 = new KenBasicImpl(ken1);
        bken1.addPGate(new GatePBasicImpl(gate1));
        bken1.addRGate(new GateRBasicImpl(gate2));
        bken1.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken1.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken1);

        /* basic ken 2 */
        Ken bken2 = new KenBasicImpl(ken1);
        bken2.addPGate(new GatePBasicImpl(gate1));
        bken2.addRGate(new GateRBasicImpl(gate2));
        bken2.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken2.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken2);

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);

        // Five errors are expected and no message is checked; the count is consistent with one
        // clash for the repeated sub-ken name plus one for each of its four repeated elements, two
        // gates and two behaviours, 1 + 4 = 5.
        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is true", !this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched", 5, this.namespace.getErrorMessages().size());
        } catch (Exception e) {
            Assert.fail("Invalid basic ken with duplicate behaviour failed with: " + e.getMessage());
        }
    }

    /**
     * Same ken tree as the binding test but with three distinct connector names, so no key repeats
     * and the namespace must be valid with zero errors.
     */
    @Test
    public void testBuildNamespaceValidCompositeKen() {
        /* declare variable */
        String name = "test_for_echo";
        String ken1 = "ken1";
        String ken2 = "ken2";
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        String bfile2 = "behave2.psm";
        String map1 = "inmap";
        String map2 = "outmap";
        // Distinct from map1 and map2; setting it to map2 gives the setup of the duplicate-binding
        // test above.
        String binding = "bind";

        /* composite ken */
        KenComposite ken = new KenCompositeImpl(name);
        GateP pgate = new GatePBasicImpl(gate1);
        ken.addPGate(pgate);
        GateR rgate = new GateRBasicImpl(gate2);
        ken.addRGate(rgate);
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        ken.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* basic ken 1 */
        Ken bken1 = new KenBasicImpl(ken1);
        GateP b1p = new GatePBasicImpl(gate1);
        bken1.addPGate(b1p);
        GateR b1r = new GateRBasicImpl(gate2);
        bken1.addRGate(b1r);
        bken1.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken1.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken1);

        /* basic ken 2 */
        Ken bken2 = new KenBasicImpl(ken2);
        GateP b2p = new GatePBasicImpl(gate1);
        bken2.addPGate(b2p);
        GateR b2r = new GateRBasicImpl(gate2);
        bken2.addRGate(b2r);
        bken2.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        bken2.addBehaviour(new BehaviourPrismImpl(behave, bfile2));
        ken.addSubKen(bken2);

        /* add binding */
        ken.addConnector(new BindingImpl(pgate, b1p, null, map1));
        ken.addConnector(new BindingImpl(b2r, rgate, null, map2));
        ken.addConnector(new BindingImpl(b1r, b2p, null, binding));

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);

        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must be valid */
            Assert.assertTrue("namespace is valid", this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched!", 0, this.namespace.getErrorMessages().size());
        } catch (Exception e) {
            Assert.fail("Valid Composite Ken failed with: " + e.getMessage());
        }
    }

    @Test
    public void testBuildNamespaceBasicKenDuplicateGate() {
        /* declare variable */
        String name = "test_for_echo";
        String gate1 = "in";
        // Same value as gate1, so on a basic ken with no composite the provided and required gates
        // both key to model.test_for_echo.in.
        String gate2 = "in";
        String behave = "behave";
        String bfile = "behave.fsp";
        String bfile2 = "behave.psm";

        Ken ken = new KenBasicImpl(name);
        ken.addPGate(new GatePBasicImpl(gate1));
        ken.addRGate(new GateRBasicImpl(gate2));
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        ken.addBehaviour(new BehaviourPrismImpl(behave, bfile2));

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);
        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is true", !this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched", 1, this.namespace.getErrorMessages().size());
            /* error message matched ? */
            Assert.assertEquals(
                    "error message not matched",
                    "duplicate key[model.test_for_echo.in] classes[GatePBasicImpl,GateRBasicImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("Invalid basic ken with duplicate behaviour failed with: " + e.getMessage());
        }
    }

    @Test
    public void testBuildNamespaceBasicKenDuplicateBehaviour() {
        /* declare variable */
        String name = "test_for_echo";
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        String behave2 = "behave2";
        String bfile2 = "behave2.psm";

        Ken ken = new KenBasicImpl(name);
        ken.addPGate(new GatePBasicImpl(gate1));
        ken.addRGate(new GateRBasicImpl(gate2));
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        // Different name and a .psm file, yet still an FSP behaviour; the expected clash on
        // model.test_for_echo.fsp shows the key follows the behaviour kind, not its name or file.
        ken.addBehaviour(new BehaviourFSPImpl(behave2, bfile2));

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);
        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is true", !this.namespace.isValid());
            /* error count matched ? */
            Assert.assertEquals("error count not matched", 1, this.namespace.getErrorMessages().size());
            /* error message matched ? */
            Assert.assertEquals(
                    "error message not matched",
                    "duplicate key[model.test_for_echo.fsp] classes[BehaviourFSPImpl,BehaviourFSPImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("Invalid basic ken with duplicate behaviour failed with: " + e.getMessage());
        }
    }

    @Test
    public void testBuildNamespaceDuplicateBasicKen() {
        /* declare variable */
        String name = "test_for_echo";
        
        // Two top-level basic kens with no gates or behaviours share a name, so only their own
        // keys, model.test_for_echo, can clash, giving exactly one error.
        Ken ken1 = new KenBasicImpl(name);
        Ken ken2 = new KenBasicImpl(name);

        this.model.addKen(ken1);
        this.model.addKen(ken2);

        try {
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* namespace must not be valid */
            Assert.assertTrue("namespace.isValid() is true", !this.namespace.isValid());
            /* error count matches */
            Assert.assertEquals("error count not matched", 1, this.namespace.getErrorMessages().size());
            /* error message matched */
            Assert.assertEquals(
                    "error message not matched",
                    "duplicate key[model.test_for_echo] classes[KenBasicImpl,KenBasicImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("Invalid duplicate ken name failed with: " + e.getMessage());
        }
    }

    @Test
    public void testBuildNamespaceValidBasicKen() {
        String name = "test_for_echo";
        /* declare variable */
        String gate1 = "in";
        String gate2 = "out";
        String behave = "behave";
        String bfile = "behave.fsp";
        Ken ken = new KenBasicImpl(name);
        ken.addPGate(new GatePBasicImpl(gate1));
        ken.addRGate(new GateRBasicImpl(gate2));
        ken.addBehaviour(new BehaviourFSPImpl(behave, bfile));
        // The FSP and Prism behaviours share both name and file here; below, only the presence of
        // the ken's key is asserted, not validity or error count.
        ken.addBehaviour(new BehaviourPrismImpl(behave, bfile));

        /* set the ken in our model and get the namespace */
        this.model.addKen(ken);
        try {
            // Top-level kens are keyed by "model." plus their name, which is the key containsKey
            // checks.
            this.namespace = this.model.buildNamespace();
            /* namespace must not be null */
            Assert.assertNotNull("namespace is null", this.namespace);
            /* ken ref must be in namespace */
            Assert.assertTrue("ken[" + name + "] not found",
                    this.namespace.containsKey("model." + name));
        } catch (Exception e) {
            Assert.fail("Valid Basic Ken failed with: " + e.getMessage());
        }
    }

    @Test
    public void testBuildNamespaceInvalidBasicKen() {
        // The no-argument constructor is used; the expected key model.null shows the missing name
        // rendered as the text null, and it is reported as an invalid key rather than a duplicate.
        Ken ken = new KenBasicImpl();
        this.model.addKen(ken);
        try {
            this.namespace = this.model.buildNamespace();
            Assert.assertTrue("namespace.isValid() is true", !this.namespace.isValid());
            /* error count ? */
            Assert.assertEquals("error count not matched!", 1, this.namespace.getErrorMessages().size());
            /* error message ? */
            Assert.assertEquals(
                    "error not matched",
                    "invalid key[model.null] classes[KenBasicImpl]",
                    this.namespace.getErrorMessages().toArray()[0].toString());
        } catch (Exception e) {
            Assert.fail("invalid basic ken model failed with: " + e.getMessage());
        }
    }

    @Test
    public void testBuildNamespaceValidKen() {
        // A ken with no gates or behaviours adds exactly one entry, its own key, so the expected
        // size is 1.
        Ken ken = new KenBasicImpl("test");
        this.model.addKen(ken);

        try {
            this.namespace = this.model.buildNamespace();
            Assert.assertNotNull("namespace is null", this.namespace);
            Assert.assertFalse("namespace is empty", this.namespace.isEmpty());
            Assert.assertEquals("namespace size not matched", 1, this.namespace.size());
            Assert.assertTrue("namespace is valid", this.namespace.isValid());
        } catch (Exception e) {
            Assert.fail("valid basic ken model failed with: " + e.getMessage());
        }
    }

    @Test
    public void testBuildNamespaceEmptyModel() {
        try {
            this.namespace = this.model.buildNamespace();
            // A model with no kens must yield an empty namespace; validity and errors are not
            // checked here.
            Assert.assertTrue("namespace is empty", this.namespace.isEmpty());
        } catch (Exception e) {
            Assert.fail("empty model failed with: " + e.getMessage());
        }
    }

}
