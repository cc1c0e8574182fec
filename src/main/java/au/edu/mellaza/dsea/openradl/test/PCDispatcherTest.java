package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.ADNProperties.ADNPropertyCalc;
import au.edu.mellaza.dsea.openradl.ADNProperties.Callback;
import au.edu.mellaza.dsea.openradl.ADNProperties.PCDispatcher;
import au.edu.mellaza.dsea.openradl.ADNs.ADN;
import au.edu.mellaza.dsea.openradl.ADNs.ADNImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenBasicImpl;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * WCET calculations enqueued through PCDispatcher.bulkRun all hand their results back, also when
 * there are more of them than the dispatcher's two workers.
 */
public class PCDispatcherTest extends SpringTest {

    @Before
    public void setUp() throws Exception {
        super.setUp("spring-test.xml");
    }

    private PCDispatcher.Job job(ADN adn, String name, String beh, int a, int b,
            final Map<String, Object> results) throws Exception {
        final Ken k = new KenBasicImpl(name);
        adn.addCmachine(k, RADLParserWrapper.dfa(beh));
        Map<Object, Integer> w = new HashMap<Object, Integer>();
        w.put(RADLParserWrapper.sym("a"), a);
        w.put(RADLParserWrapper.sym("b"), b);
        return new PCDispatcher.Job(ADNPropertyCalc.WCETCalc(adn, k, null, w, null), new Callback() {
            public void handle(Object t) {
                synchronized (results) { results.put(k.getName(), t); }
            }
        });
    }

    @Test
    public void bulkRunMoreJobsThanWorkers() throws Exception {
        ADN adn = new ADNImpl();
        Map<String, Object> results = new HashMap<String, Object>();
        List<PCDispatcher.Job> jobs = new ArrayList<PCDispatcher.Job>();
        jobs.add(job(adn, "k1", "(a,b)*", 2, 3, results));
        jobs.add(job(adn, "k2", "(a|b)*", 2, 7, results));
        jobs.add(job(adn, "k3", "(a,a,b)*", 2, 7, results));
        PCDispatcher.bulkRun(jobs);
        Assert.assertEquals(5, results.get("k1"));
        Assert.assertEquals(7, results.get("k2"));
        Assert.assertEquals(11, results.get("k3"));
    }
}
