// Stand-in for the FAME fault library (not served by any registry): only the classes that FF5's
// output refers to and FaultsForModel reads, in their plainest form, without fault behaviour.
package FAME "Fault components that FF5 adds to converted libraries"
  package Dampers "One damper per power connector"
    partial model Electrical
      type Modes = enumeration(Nominal, OpenConnection, BadConnection, ShortToGround);
      Modelica.Electrical.Analog.Interfaces.PositivePin port_a;
      Modelica.Electrical.Analog.Interfaces.NegativePin port_b;
    end Electrical;
    model ElectricalWithConnectEquations
      extends Electrical;
      Real amount;
    end ElectricalWithConnectEquations;
    model ElectricalWithoutConnectEquations
      extends Electrical;
      Real amount;
    end ElectricalWithoutConnectEquations;
    model ElectricalWithConnectEquationsAasP
      extends Electrical;
      parameter Real amount;
    end ElectricalWithConnectEquationsAasP;
    model ElectricalWithoutConnectEquationsAasP
      extends Electrical;
      parameter Real amount;
    end ElectricalWithoutConnectEquationsAasP;
    partial model Rotational
      type Modes = enumeration(Nominal, Stick, Broken);
      Modelica.Mechanics.Rotational.Interfaces.Flange_a port_a;
      Modelica.Mechanics.Rotational.Interfaces.Flange_b port_b;
    end Rotational;
    model RotationalWithConnectEquations
      extends Rotational;
      Real amount;
    end RotationalWithConnectEquations;
    model RotationalWithoutConnectEquations
      extends Rotational;
      Real amount;
    end RotationalWithoutConnectEquations;
    model RotationalWithConnectEquationsAasP
      extends Rotational;
      parameter Real amount;
    end RotationalWithConnectEquationsAasP;
    model RotationalWithoutConnectEquationsAasP
      extends Rotational;
      parameter Real amount;
    end RotationalWithoutConnectEquationsAasP;
    partial model Translational
      type Modes = enumeration(Nominal, Stick, Broken);
      Modelica.Mechanics.Translational.Interfaces.Flange_a port_a;
      Modelica.Mechanics.Translational.Interfaces.Flange_b port_b;
    end Translational;
    model TranslationalWithConnectEquations
      extends Translational;
      Real amount;
    end TranslationalWithConnectEquations;
    model TranslationalWithoutConnectEquations
      extends Translational;
      Real amount;
    end TranslationalWithoutConnectEquations;
    model TranslationalWithConnectEquationsAasP
      extends Translational;
      parameter Real amount;
    end TranslationalWithConnectEquationsAasP;
    model TranslationalWithoutConnectEquationsAasP
      extends Translational;
      parameter Real amount;
    end TranslationalWithoutConnectEquationsAasP;
    partial model Fluid
      type Modes = enumeration(Nominal, Leak, Rupture);
      Modelica.Fluid.Interfaces.FluidPort_a port_a;
      Modelica.Fluid.Interfaces.FluidPort_b port_b;
    end Fluid;
    model FluidWithConnectEquations
      extends Fluid;
      Real amount;
    end FluidWithConnectEquations;
    model FluidWithoutConnectEquations
      extends Fluid;
      Real amount;
    end FluidWithoutConnectEquations;
    model FluidWithConnectEquationsAasP
      extends Fluid;
      parameter Real amount;
    end FluidWithConnectEquationsAasP;
    model FluidWithoutConnectEquationsAasP
      extends Fluid;
      parameter Real amount;
    end FluidWithoutConnectEquationsAasP;
    partial model FluidHeat
      type Modes = enumeration(Nominal, Leak, Obstruction);
      parameter Modelica.Thermal.FluidHeatFlow.Media.Medium medium;
      Modelica.Thermal.FluidHeatFlow.Interfaces.FlowPort_a port_a(medium = medium);
      Modelica.Thermal.FluidHeatFlow.Interfaces.FlowPort_b port_b(medium = medium);
    end FluidHeat;
    model FluidHeatWithConnectEquations
      extends FluidHeat;
      Real amount;
    end FluidHeatWithConnectEquations;
    model FluidHeatWithoutConnectEquations
      extends FluidHeat;
      Real amount;
    end FluidHeatWithoutConnectEquations;
    model FluidHeatWithConnectEquationsAasP
      extends FluidHeat;
      parameter Real amount;
    end FluidHeatWithConnectEquationsAasP;
    model FluidHeatWithoutConnectEquationsAasP
      extends FluidHeat;
      parameter Real amount;
    end FluidHeatWithoutConnectEquationsAasP;
    partial model Thermal
      type Modes = enumeration(Nominal, Leak, Rupture);
      Modelica.Thermal.HeatTransfer.Interfaces.HeatPort_a port_a;
      Modelica.Thermal.HeatTransfer.Interfaces.HeatPort_b port_b;
    end Thermal;
    model ThermalWithConnectEquations
      extends Thermal;
      Real amount;
    end ThermalWithConnectEquations;
    model ThermalWithoutConnectEquations
      extends Thermal;
      Real amount;
    end ThermalWithoutConnectEquations;
    model ThermalWithConnectEquationsAasP
      extends Thermal;
      parameter Real amount;
    end ThermalWithConnectEquationsAasP;
    model ThermalWithoutConnectEquationsAasP
      extends Thermal;
      parameter Real amount;
    end ThermalWithoutConnectEquationsAasP;
    partial model Hydraulic
      type Modes = enumeration(Nominal, Leak, Rupture);
      connector Port "A hydraulic port"
        Real p;
        flow Real q;
      end Port;
      Port port_a;
      Port port_b;
    end Hydraulic;
    model HydraulicWithConnectEquations
      extends Hydraulic;
      Real amount;
    end HydraulicWithConnectEquations;
    model HydraulicWithoutConnectEquations
      extends Hydraulic;
      Real amount;
    end HydraulicWithoutConnectEquations;
    model HydraulicWithConnectEquationsAasP
      extends Hydraulic;
      parameter Real amount;
    end HydraulicWithConnectEquationsAasP;
    model HydraulicWithoutConnectEquationsAasP
      extends Hydraulic;
      parameter Real amount;
    end HydraulicWithoutConnectEquationsAasP;
  end Dampers;
  package Bridges "Bridges between two power connectors"
    model Electrical
      type Modes = enumeration(Nominal, Shorted);
      Real amount;
      Modelica.Electrical.Analog.Interfaces.PositivePin port_a;
      Modelica.Electrical.Analog.Interfaces.NegativePin port_b;
    end Electrical;
    model ElectricalAmountAsParameter
      type Modes = enumeration(Nominal, Shorted);
      parameter Real amount;
      Modelica.Electrical.Analog.Interfaces.PositivePin port_a;
      Modelica.Electrical.Analog.Interfaces.NegativePin port_b;
    end ElectricalAmountAsParameter;
  end Bridges;
  package Parametric "Attenuators for parametric faults"
    partial model BaseParametricFault
      replaceable type ParamType = Real;
      Real amount;
      ParamType u;
      ParamType y;
    end BaseParametricFault;
    partial model BaseParametricFaultAmountAsParameter
      replaceable type ParamType = Real;
      parameter Real amount;
      ParamType u;
      ParamType y;
    end BaseParametricFaultAmountAsParameter;
  end Parametric;
end FAME;
