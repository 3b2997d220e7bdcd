within Modelica;
package Electrical
  package Analog
    package Interfaces
      connector Pin
        Modelica.SIunits.Voltage v;
        flow Modelica.SIunits.Current i;
      end Pin;
      connector PositivePin = Pin;
      connector NegativePin
        extends Pin;
      end NegativePin;
    end Interfaces;
  end Analog;
end Electrical;
