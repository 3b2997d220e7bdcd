within;
package Lib "Test library for the converter"
  import SI = Modelica.SIunits;
  type Mode = enumeration(Off "off", On "on") "Operating mode";
  constant Real k = 2;
  annotation(version = "1.0", Documentation(info = "<html>Test</html>"));
end Lib;
