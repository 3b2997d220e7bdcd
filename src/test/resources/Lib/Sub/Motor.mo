within Lib.Sub;
model Motor "DC motor"
  import Modelica.Electrical.Analog.Interfaces;
  import Rot = Modelica.Mechanics.Rotational.Interfaces;
  parameter Real k = 1;
  Interfaces.PositivePin p;
  Interfaces.NegativePin n;
  Rot.Flange_b flange;
  Real w;
equation
  p.v - n.v = k*w;
  flange.tau = -k*p.i;
  der(flange.phi) = w;
  0 = p.i + n.i;
end Motor;
