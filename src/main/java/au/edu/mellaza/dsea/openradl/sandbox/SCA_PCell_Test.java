/*
 * Models a production cell as an ADN and runs the WCET calculation on it. Basic components each
 * get a cyclic behaviour DFA. An arm composite coordinates a gripper and an expander, and a
 * top-level composite has synchronisation machines that order the actions of a press, two arms, a
 * robot base and two conveyors. Each helper creates one component, registers its behaviour in the
 * shared ADN and returns it, so helpers run before any composite that uses their result.
 * Components are reused under new names through KenRenamedImpl. The test fails only if an
 * exception escapes or the arm consistency assertion fails.
 */
package au.edu.mellaza.dsea.openradl.sandbox;

import au.edu.mellaza.dsea.openradl.ADNProperties.ADNPropertyCalc;
import au.edu.mellaza.dsea.openradl.ADNs.ADN;
import au.edu.mellaza.dsea.openradl.ADNs.ADNImpl;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GatePBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenBasicImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.ADNs.KenCompositeImpl;
import au.edu.mellaza.dsea.openradl.ADNs.KenRenamedImpl;
import au.edu.mellaza.dsea.openradl.automata.DFA;
import au.edu.mellaza.dsea.openradl.lang.RADLParserWrapper;
import au.edu.mellaza.dsea.openradl.test.SpringTest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SCA_PCell_Test extends SpringTest {

	private String filename 	= "PCell/PCell.composite";
	
	@Before
	public void setUp() throws Exception {
		super.setUp("spring-test.xml");		
	}
	

	@Test
	public void test_PCellMindstorm_NEW(){
		log().debug("-----------------------------------------");
		log().debug("start");

		try{
			ADN pcellADN = new ADNImpl();
			pcellADN.getProtocols();

			Ken gripper = makeGripper(pcellADN);
			Ken expander = makeExpander(pcellADN);
			Ken conveyor = makeConveyor(pcellADN);

			// makeArm asserts consistency against pcellADN, so it runs after the gripper and
			// expander have been registered there.
			makeArm(pcellADN, gripper, expander);

			// arm1 and arm2 are two renamed copies of the gripper component; the arm1. and arm2.
			// actions in the synchronisations below use these names.
			KenRenamedImpl arm1 = new KenRenamedImpl(gripper, "arm1");
			KenRenamedImpl arm2 = new KenRenamedImpl(gripper, "arm2");

			Ken rbase = makeRobotBase(pcellADN);
			Ken press = makePress(pcellADN);

			// Both conveyors rename the one conveyor component, which has a single (start,stop)*
			// protocol.
			KenRenamedImpl conv1 = new KenRenamedImpl(conveyor, "conv1");
			KenRenamedImpl conv2 = new KenRenamedImpl(conveyor, "conv2");

			KenComposite PCell = new KenCompositeImpl("pcellMindstorm");
			PCell.getSubKens().add(press);
			PCell.getSubKens().add(arm1);
			PCell.getSubKens().add(arm2);
			PCell.getSubKens().add(rbase);
			PCell.getSubKens().add(conv1);
			PCell.getSubKens().add(conv2);

			//	synchronisations

			DFA rbaseArmsSync = RADLParserWrapper.dfa(
					"(" +
							"arm1.take!beg, arm2.take!beg, arm1.take!end, arm2.take!end," +
							"conv1.start, conv2.start," +
							"rbase.tl, rbase.tl, rbase.tl," +
							"conv1.stop, conv2.stop," +
							"arm1.drop!beg, arm2.drop!beg, arm1.drop!end, arm2.drop!end," +
							"conv1.start, conv2.start," +
							"rbase.tr, rbase.tr, rbase.tr," +
					"conv1.stop, conv2.stop" +
					")*");
			// Each cycle: both arms take (each action marked !beg then !end), the conveyors start,
			// the base turns left three times and the conveyors stop. Then both arms drop, the
			// conveyors start, the base turns right three times and the conveyors stop.
			rbaseArmsSync.setName("base-arms-sync");

			// This machine and rbasePressSync2 share only pressWait and baseWait, and both meet
			// them in the same order in each cycle: pressWait, baseWait, pressWait, baseWait.
			DFA rbasePressSync1 = RADLParserWrapper.dfa(
					"(" +
							"rbase.tl,pressWait,rbase.tl,baseWait,rbase.tl,rbase.tr," +
							"pressWait,rbase.tr,baseWait,rbase.tr" +
					")*");

			DFA rbasePressSync2 = RADLParserWrapper.dfa("(" +
					"pressWait,press.up,baseWait,(press.hold|press.press),pressWait,press.down,baseWait" +
			")*");
			// The synchronisation machines are attached after every sub-component has been added
			// to PCell.
			pcellADN.addSmachine(PCell, rbaseArmsSync);
			pcellADN.addSmachine(PCell, rbasePressSync1);
			pcellADN.addSmachine(PCell, rbasePressSync2);
			
			Map<Object, Integer> times = new HashMap<Object, Integer>();

			// This WCETCalc overload takes only the ADN, the composite and the times map; times
			// stays empty and the value calcValue returns is not checked.
			ADNPropertyCalc PCellWCCTCalc = ADNPropertyCalc.WCETCalc(pcellADN, PCell, times);
			PCellWCCTCalc.calcValue();
		}
                catch (Exception ex) {
                        Assert.fail("failed with; " + ex.getMessage());}
	}
	
	
	/**
	 * The press behaviour runs up, then hold or press, then down, repeated; no gate or protocol
	 * entry is set, unlike the gripper and conveyor.
	 */
	private KenBasicImpl makePress(ADN pcellADN) throws RADLParserWrapper.RADLParserException {
		KenBasicImpl press = new KenBasicImpl("press");
		DFA pressProto = RADLParserWrapper.dfa("(up,(hold|press),down)*");
		DFA pressBeh = pressProto;
		pcellADN.addCmachine(press, pressBeh);
		return press;
	}
	private Ken makeRobotBase(ADN pcellADN) throws RADLParserWrapper.RADLParserException {
		Ken rbase = new KenBasicImpl("rbase");
		DFA rbaseProto = RADLParserWrapper.dfa("(tl|tr)*");
		DFA rbaseBeh = rbaseProto;
		pcellADN.addCmachine(rbase, rbaseBeh);
		return rbase;
	}
	
	/**
	 * The armSync machine brackets each phase with !beg and !end: load runs extend, gripper take
	 * and retract, and unload runs extend, gripper drop and retract. The gripper and expander are
	 * added under renamed wrappers, so the machine refers to them as gripper. and expander.
	 */
	private KenComposite makeArm(ADN pcellADN, Ken gripper, Ken expander) throws RADLParserWrapper.RADLParserException {
		KenComposite carm = new KenCompositeImpl("arm");
		carm.getSubKens().add(new KenRenamedImpl(gripper,"gripper"));
		carm.getSubKens().add(new KenRenamedImpl(expander,"expander"));
		DFA carmBeh = RADLParserWrapper.dfa("(" +
				"load!beg,expander.extend,gripper.take,expander.retract,load!end," +
				"unload!beg,expander.extend,gripper.drop,expander.retract,unload!end" +
				")*");
		carmBeh.setName("armSync");
		pcellADN.addSmachine(carm, carmBeh);
		KenComposite arm = carm;
		Assert.assertTrue( "arm is inconsistent", ADNPropertyCalc.assemblyIsConsistent(pcellADN, arm));
		return arm;
	}
	
	private Ken makeExpander(ADN pcellADN) throws RADLParserWrapper.RADLParserException {
		Ken expander = new KenBasicImpl("expander");
		DFA expProto = RADLParserWrapper.dfa("(extend,retract)*");
		DFA expBeh = expProto;
		pcellADN.addCmachine(expander, expBeh);
		return expander;
	}
	/**
	 * Besides its behaviour, the gripper gets one provided gate. The ADN's protocol map links that
	 * gate to the same (take, drop)* DFA object that was registered as the behaviour.
	 */
	private Ken makeGripper(ADN pcellADN) throws RADLParserWrapper.RADLParserException {
		Ken gripper = new KenBasicImpl("gripper");
		Set<GateP> pGates = new HashSet<GateP>();
		GateP gripperP = new GatePBasicImpl();
		pGates.add(gripperP);
		DFA gripProto = RADLParserWrapper.dfa("(take, drop)*");
		DFA gripBeh = gripProto;
		pcellADN.addCmachine(gripper, gripBeh);
		gripper.setPGates(pGates);
		pcellADN.getProtocols().put(gripperP, gripProto);
		return gripper;
	}
	
	/**
	 * Uses the same pattern as makeGripper, with (start,stop)* as both the conveyor's behaviour
	 * and the protocol of its one provided gate.
	 */
	private Ken makeConveyor(ADN pcellADN) throws RADLParserWrapper.RADLParserException {
		Ken conveyor = new KenBasicImpl("conveyor");
		Set<GateP> pGates = new HashSet<GateP>();
		GateP conveyorP = new GatePBasicImpl();
		pGates.add(conveyorP);
		DFA gripProto = RADLParserWrapper.dfa("(start,stop)*");
		DFA gripBeh = gripProto;
		pcellADN.addCmachine(conveyor, gripBeh);
		conveyor.setPGates(pGates);
		pcellADN.getProtocols().put(conveyorP, gripProto);
		return conveyor;
	}

}
