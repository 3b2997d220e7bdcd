// Test data: a few classes in the places of the Modelica Standard Library that the tests use.
package Modelica
  package SIunits
    type Resistance = Real(final quantity = "Resistance", final unit = "Ohm");
    type Voltage = Real(unit = "V");
    type Current = Real(unit = "A");
    type Torque = Real(unit = "N.m");
  end SIunits;
  package Blocks
    package Interfaces
      connector RealInput = input Real;
      connector RealOutput = output Real;
    end Interfaces;
  end Blocks;
end Modelica;
