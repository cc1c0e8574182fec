package au.edu.mellaza.dsea.openradl.sandbox;

import au.edu.mellaza.dsea.openradl.ADNProperties.ADNPropertyCalc;
import au.edu.mellaza.dsea.openradl.ADNs.ADN;
import au.edu.mellaza.dsea.openradl.ADNs.ADNImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ADNs.KenCompositeImpl;
import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Test;

/**
 * Case study that models two services as an ADN and computes the worst-case time of a composite
 * holding only the restaurant service.
 */
public class SCA {
	private Logger logger = Logger.getLogger(OpenRADLTest.class);
	
	@Test
	public void test_SCA_CaseStudy() {
		logger.debug("-----------------------------------------");
		logger.debug("start");

		try{
			//ADN modeling
			ADN adn = new ADNImpl();
			
			//ken- resturantSC provided by PC
			Ken rSC = new KenBasicImpl("rSC");
			// The expression has no star, so one run of rSC is a single getMenus or getBill call.
			DFA rSCbeh = RADLParserWrapper.dfa("getMenus|getBill");
			rSCbeh.setName("rSC");
			adn.addCmachine(rSC, rSCbeh);
			
			//ken- menuSC provided by tPA
			Ken mSC = new KenBasicImpl("mSC");
			DFA mSCbeh = RADLParserWrapper.dfa("getMenu|getPrice");
			mSCbeh.setName("mSC");
			adn.addCmachine(mSC, mSCbeh);
			
			// asembly of service based on rSC
			// composite - is a non leaf of the Ken tree
			KenComposite m = new KenCompositeImpl("restaurant");
			//put KE1(i.e. restaurantSC to the restaurant composite)
			m.getSubKens().add(rSC);

			// Only rSC was added to m. mSC is registered in the ADN but is not a sub-ken of this
			// composite.
			ADNPropertyCalc wctCalc = ADNPropertyCalc.WCETCalc(adn, m, null, 
					new HashMap<Object, Integer>(), null);

			@SuppressWarnings("static-access")
			Integer wct = (Integer) wctCalc.calcValue();

			// The time is logged, not asserted, so any value passes.
			logger.debug(" wct=" + wct);


		} catch (Exception ex) {
			Assert.fail( "failed with Exception: " + ex.getMessage());
		}
	}

}
